/*
 * Purchase-updated listener for the subscriptions dialog that ignores each update it receives.
 */
package com.sollazo.mobileobservatorypro.newlayout

import com.sollazo.mobileobservatorypro.draw.ManageSubscriptionsDialogFragment

class EmptyActionListener internal constructor() : ManageSubscriptionsDialogFragment.OnPurchaseUpdatedListener {
    override fun onPurchaseUpdated() {
    }
}
