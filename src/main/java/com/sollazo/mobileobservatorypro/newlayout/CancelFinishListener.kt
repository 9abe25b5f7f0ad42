/*
 * Finishes the held activity whenever the dialog it listens to is cancelled.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.app.Activity
import android.content.DialogInterface

internal class CancelFinishListener(private val activity: Activity) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) { activity.finish() }
}
