/*
 * Shared button listener that cancels the dialog it belongs to, whatever button was pressed.
 */
package com.sollazo.mobileobservatorypro.draw

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
