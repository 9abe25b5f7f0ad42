/*
 * Button click listener that takes no action for any button.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.content.DialogInterface

internal object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, s: Int) { }
}
