/*
 * Shared dialog button listener that cancels the dialog it is attached to, whichever button was
 * pressed.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, appId: Int) {
        dialog.cancel()
    }
}
