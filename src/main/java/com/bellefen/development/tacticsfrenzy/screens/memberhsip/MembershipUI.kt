/*
 * Builds the membership screen's purchase buttons over a WebView. Each button observes one SKU's
 * offer from BillingViewModel and shows its length, trial note and price. A debounced tap starts
 * the store's purchase flow for that SKU. The constructor needs a non-null BillingViewModel and
 * throws on null.
 */
package com.bellefen.development.tacticsfrenzy.screens.memberhsip

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.android.billingclient.api.SkuDetails
import com.bellefen.development.tacticsfrenzy.billing.BillingViewModel
import com.bellefen.development.tacticsfrenzy.utils.RoundedButton
import com.bellefen.development.tacticsfrenzy.utils.onClickDebounced
import org.jetbrains.anko.custom.ankoView

/**
 * What the membership screen shows: its page, and a button for each of the store's offers.
 */
class MembershipUI(val model: MembershipModel, val webView: WebView, billingViewModel: BillingViewModel?) {
    val billingViewModel: BillingViewModel = billingViewModel!!

    /** The SKU with the store's offer for it, null while the store has none. */
    fun makeLiveData(sku: String): LiveData<Pair<String, SkuDetails?>> =
        Transformations.map(billingViewModel.offers) { sku to it[sku] }

    /** A button showing the length and the offer's price; a tap starts the purchase. */
    fun ViewManager.twoLineMembershipButton(
        fragment: Fragment,
        liveData: LiveData<Pair<String, SkuDetails?>>,
        isTrial: Boolean,
        months: Int
    ): View = ankoView({ RoundedButton(it) }, theme = 0) {
        isAllCaps = false
        setTextColor(Color.BLACK)
        background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 24f }
        liveData.observe(fragment.viewLifecycleOwner) { (_, offer) ->
            val length = if (months == 1) "1 month" else "$months months"
            // For example, months 1 with isTrial gives "1 month, 7 days free" above the price, or
            // above a dash while the offer is missing.
            text = "$length${if (isTrial) ", 7 days free" else ""}\n${offer?.price ?: "-"}"
        }
        // Does nothing until the LiveData has a value. The SKU is the pair's first part, so a tap
        // works even before the offer's details arrive.
        onClickDebounced { liveData.value?.let { billingViewModel.purchase(fragment.requireActivity(), it.first) } }
    }

    /** The order id of the device's latest purchase, or "none". */
    fun getTransactionId(): String = billingViewModel.purchases.value?.lastOrNull()?.orderId ?: "none"
}
