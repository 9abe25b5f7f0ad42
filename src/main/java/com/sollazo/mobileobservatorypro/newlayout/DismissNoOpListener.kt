/*
 * Dismiss listener that takes no action when the dialog is dismissed.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.content.DialogInterface

internal object DismissNoOpListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) { }
}
