/*
 * Shows a dialog offering four support subscriptions, or a link to manage an existing
 * subscription. onCreateDialog builds the view, creates a PurchaseHelper and asks for owned "subs"
 * purchases, either right away or once billing connects (onBillingReady). onPurchasesReceived
 * saves the result to shared preferences and then requests details for the four subscription ids.
 * onSkuDetailsReceived fills skuDetailsMap, and updateUi picks between priced buy buttons and a
 * manage button based on the saved purchases. OnPurchaseUpdatedListener is called when the dialog
 * is cancelled or dismissed so the host can re-read purchase state.
 */
package com.sollazo.mobileobservatorypro.draw

import android.app.AlertDialog
import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.billing.PurchaseHelper
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.mobileobservatorypro.tools.SettingsFragment

class ManageSubscriptionsDialogFragment : SettingsFragment(), PurchaseHelper.Listener {

    companion object {
        val TAG = "ManageSubscriptionsDialogFragment"
        /**
         * The listener is stored straight on the new instance rather than in the arguments Bundle,
         * which stays empty.
         */
        fun newInstance(onPurchaseUpdatedListener: OnPurchaseUpdatedListener): ManageSubscriptionsDialogFragment {
            val fragment = ManageSubscriptionsDialogFragment()
            fragment.onPurchaseUpdatedListener = onPurchaseUpdatedListener
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Notified when the dialog is cancelled or dismissed.
     */
    interface OnPurchaseUpdatedListener {
        fun onPurchaseUpdated()
    }

    lateinit var onPurchaseUpdatedListener: OnPurchaseUpdatedListener

    protected lateinit var purchaseHelper: PurchaseHelper

    /**
     * Set when a purchase query is asked for before billing has connected; onBillingReady reads it
     * and runs the deferred query once.
     */
    private var subsQueryPending = false
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Runs the "subs" query now if the helper is connected, otherwise marks it pending for
     * onBillingReady.
     */
    private fun queryWhenReady() {
        if (purchaseHelper.isConnected) {
            purchaseHelper.queryPurchases("subs")
        } else {
            subsQueryPending = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps purchaseHelper, skuDetailsMap and the listener across
        // configuration changes.
        setRetainInstance(true)
    }

    override fun onDestroyView() {
        val dialog = getDialog()
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is torn down on a configuration change.
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Saves the list even when it is null or empty, but refreshes the UI only when there is at
     * least one purchase. It always goes on to load SKU details, so the buy buttons can be priced.
     */
    override fun onPurchasesReceived(purchases: MutableList<Purchase>?) {
        PurchaseHelper.savePurchases(context, sharedPreferences, purchases)
        if (purchases!=null && purchases!!.size > 0) {
            updateUi()
            for (purchase in purchases) {
                Log.d("Purchase:history", "${purchase.orderId} ${purchase.purchaseToken} ${purchase.purchaseTime}")
            }
        }
        // These ids must match the keys updateUi reads; updateUi shows buy buttons only when all
        // four are present.
        val subsSkuList = ArrayList<String>()
        subsSkuList.add("support_bronze")
        subsSkuList.add("support_silver")
        subsSkuList.add("support_gold")
        subsSkuList.add("support_platinum")
        purchaseHelper.loadSkuDetails(subsSkuList, "subs")
    }

    override fun onBillingReady(resultCode: Int) {
        Log.d("Purchase", "onServiceConnected: $resultCode")

        // The result code is only logged, so the pending query is sent whatever it is.
        if (subsQueryPending) {
            purchaseHelper.queryPurchases("subs")
            subsQueryPending = false
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d("Purchase:updated", "onPurchasesUpdated: $billingResult")
        // Response code 0 is the billing library's OK; on any other code, or a null list, nothing
        // is saved.
        if (billingResult.responseCode == 0 && purchases != null) {
            PurchaseHelper.savePurchases(context, sharedPreferences, purchases)
            if (purchases!!.size > 0) {
                Log.d("Purchase", "something was purchased ")
                updateUi()
                for (purchase in purchases) {
                    Log.d("Purchase", "${purchase.orderId} ${purchase.purchaseToken} ${purchase.purchaseTime}")
                }
            }
        }
    }

    lateinit var buttonSubscribeBronze: Button
    lateinit var buttonSubscribeSilver: Button
    lateinit var buttonSubscribeGold: Button
    lateinit var buttonSubscribePlatinum: Button
    lateinit var tvDescription: TextView

    /**
     * Maps each SKU id to its details; rebuilt from scratch on every details response.
     */
    val skuDetailsMap: HashMap<String, SkuDetails> = HashMap()
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
        val inflater = requireActivity().getLayoutInflater()
        val sview = inflater!!.inflate(R.layout.manage_support_subscription, null)

        // Both fields must be set before queryWhenReady and updateUi, which read them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        purchaseHelper = PurchaseHelper(context, this)
        queryWhenReady()
        val buttonClose = sview!!.findViewById<Button>(R.id.buttonClose)

        buttonSubscribeBronze = sview!!.findViewById<Button>(R.id.buttonSubscribeBronze)
        buttonSubscribeSilver = sview!!.findViewById<Button>(R.id.buttonSubscribeSilver)
        buttonSubscribeGold = sview!!.findViewById<Button>(R.id.buttonSubscribeGold)
        buttonSubscribePlatinum = sview!!.findViewById<Button>(R.id.buttonSubscribePlatinum)

        tvDescription = sview!!.findViewById<TextView>(R.id.textViewDescription)

        buttonClose!!.setOnClickListener{x -> this.dismiss()}

        updateUi()

        builder!!.setView(sview)
        val dialog = builder!!.create()
        dialog!!.setCanceledOnTouchOutside(true)
        // Cancelling calls the listener and then dismiss(), which also fires the dismiss listener,
        // so a cancel can notify the host twice.
        dialog!!.setOnCancelListener { _ ->
            onPurchaseUpdatedListener?.onPurchaseUpdated()
            this.dismiss()
        }
        dialog!!.setOnDismissListener {
            onPurchaseUpdatedListener?.onPurchaseUpdated()
            it.dismiss()
        }
        NightLayout(requireContext(), null).attachToDialog(dialog)

        return dialog
    }

    /**
     * A null list leaves the map empty, so updateUi hides the buy buttons.
     */
    override fun onSkuDetailsReceived(skuDetailsList: MutableList<SkuDetails>?) {
        Log.d("Purchase", "onSkuQueryResponse: ")
        skuDetailsMap.clear()

        if (skuDetailsList != null) {
            for (details in skuDetailsList) {
                skuDetailsMap[details.sku] = details
                Log.d("sku", details.title)
                Log.d("sku", details.price)
                Log.d("sku", details.description)
                Log.d("sku", details.type)
            }
        }
        updateUi()
    }

    /**
     * Returns early once the fragment is detached, because the string lookups need a context.
     * Without a saved subscription and with all four SKUs loaded, it shows four priced buttons
     * that start the billing flow, then returns. With fewer SKUs, for example three after a
     * partial response, all four buttons end up hidden. With a subscription, the bronze button
     * becomes a link to subscription management and the rest are hidden.
     */
    fun updateUi() {
        if (context == null)
            return

        if (!PurchaseHelper.hasSubscription(sharedPreferences)) {
            tvDescription.text = Html.fromHtml(requireContext().getString(R.string.SupportSubscriptionDescription)).toString()
            // user may not purchase because no sku are loaded
            if (skuDetailsMap!!.size == 4) {
                buttonSubscribeBronze.visibility = View.VISIBLE
                buttonSubscribeSilver.visibility = View.VISIBLE
                buttonSubscribeGold.visibility = View.VISIBLE
                buttonSubscribePlatinum.visibility = View.VISIBLE

                // Each label is formatted with the SKU's localized price string; the size check
                // above ensures every get is non-null.
                buttonSubscribeBronze.setText(requireContext().getString(R.string.SubscribeBronzeSupporter, skuDetailsMap.get("support_bronze")!!.price))
                buttonSubscribeSilver.setText(requireContext().getString(R.string.SubscribeSilverSupporter, skuDetailsMap.get("support_silver")!!.price))
                buttonSubscribeGold.setText(requireContext().getString(R.string.SubscribeGoldSupporter, skuDetailsMap.get("support_gold")!!.price))
                buttonSubscribePlatinum.setText(requireContext().getString(R.string.SubscribePlatinumSupporter, skuDetailsMap.get("support_platinum")!!.price))

                buttonSubscribeBronze.setOnClickListener {
                    purchaseHelper.launchBillingFlow(
                            skuDetailsMap["support_bronze"]
                    )
                }
                buttonSubscribeSilver.setOnClickListener {
                    purchaseHelper.launchBillingFlow(
                            skuDetailsMap["support_silver"]
                    )
                }
                buttonSubscribeGold.setOnClickListener {
                    purchaseHelper.launchBillingFlow(
                            skuDetailsMap["support_gold"]
                    )
                }
                buttonSubscribePlatinum.setOnClickListener {
                    purchaseHelper.launchBillingFlow(
                            skuDetailsMap["support_platinum"]
                    )
                }
                return
            } else {
                // Platinum is not hidden here but by the shared line at the end of the method.
                buttonSubscribeBronze.visibility = View.GONE
                buttonSubscribeSilver.visibility = View.GONE
                buttonSubscribeGold.visibility = View.GONE
            }
        }
        else
        {
            tvDescription.text = Html.fromHtml(requireContext().getString(R.string.SupportSubscriptionDescriptionActive)).toString()

            // The bronze button is reused as the single manage control; its visibility is left as
            // it was.
            buttonSubscribeBronze.setText(R.string.ManageSubscription)
            buttonSubscribeBronze.setOnClickListener {
                PurchaseHelper.openSubscriptionManagement(context)
            }
            buttonSubscribeSilver.visibility = View.GONE
            buttonSubscribeGold.visibility = View.GONE
        }
        // Reached only on the two hiding paths, since the buy path returns early and leaves
        // platinum visible.
        buttonSubscribePlatinum.visibility = View.GONE
    }
}
