/*
 * A second button click listener that takes no action, whatever button is pressed.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.content.DialogInterface

internal object NoOpDialogListener2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, s: Int) { }
}
