/*
 * Cancels the dialog on any button click; the button index is ignored.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.content.DialogInterface

internal object CancelDialogListener2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, s: Int) { di.cancel() }
}
