/*
 * Cancels the dialog on any button click, ignoring which button was pressed.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, s: Int) { di.cancel() }
}
