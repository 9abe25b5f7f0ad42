/*
 * Supplies a click listener for the notifications settings dialog whose button press does nothing.
 */
package com.sollazo.mobileobservatorypro.newlayout

import com.sollazo.mobileobservatorypro.draw.NotificationsSettingsDialogFragment

class AskToActivateCallback internal constructor() : NotificationsSettingsDialogFragment.OnButtonClickedListener {
    override fun onButtonClicked() { /* Do nothing */ }
}
