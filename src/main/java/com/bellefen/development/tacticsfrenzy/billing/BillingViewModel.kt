/*
 * Connects to the store's billing client when built and, once connected, does two things. It
 * reports the device's subscription purchases to the backend through KingCnut, and it loads the
 * store's details for every SKU in StaticSubscriptions into offers. Each completed purchase flow
 * comes back through onPurchasesUpdated and repeats that report. The backend's Membership answer
 * is posted to isMember. Screens read offers, purchases and isMember as LiveData and start a
 * purchase with purchase().
 */
package com.bellefen.development.tacticsfrenzy.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bellefen.development.tacticsfrenzy.jsonclasses.Membership
import com.bellefen.development.tacticsfrenzy.jsonclasses.PurchaseToRegister
import com.bellefen.development.tacticsfrenzy.jsonclasses.RegisterPurchaseBody
import com.bellefen.development.tacticsfrenzy.server.GsonParser
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The store's side of the membership: the offers, the purchase flow, and the device's purchases,
 * which are sent to the backend whose answer says whether the user is a member.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application), PurchasesUpdatedListener,
    KoinComponent {

    private val kingCnut: KingCnut = get()
    private val client = BillingClient.newBuilder(application).setListener(this).build()

    /** The store's offers by SKU. */
    val offers = MutableLiveData<Map<String, SkuDetails>>(emptyMap())
    /**
     * The device's subscription purchases from the latest registerPurchases; the list stays empty
     * until the store connects.
     */
    val purchases = MutableLiveData<List<Purchase>>(emptyList())
    /** Null until the backend has answered. */
    val isMember = MutableLiveData<Boolean>()

    init {
        // Only an OK connection loads anything; on any other response offers stays empty and
        // isMember stays null.
        client.startConnection { responseCode ->
            if (responseCode == BillingResponse.OK) {
                registerPurchases()
                val params = SkuDetailsParams.newBuilder().setSkusList(StaticSubscriptions.all).build()
                // A null details list becomes an empty map. postValue works from whichever thread
                // the store's callback runs on.
                client.querySkuDetailsAsync(params) { _, details ->
                    offers.postValue(details.orEmpty().associateBy { it.sku })
                }
            }
        }
    }

    fun isSubscriptionSupported(): Boolean =
        client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == BillingResponse.OK

    /**
     * Returns the store's response code for starting the flow; the outcome of the purchase arrives
     * later through onPurchasesUpdated.
     */
    fun purchase(activity: Activity, sku: String): Int =
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build())

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // The passed list is not used: registerPurchases queries all owned subscriptions again, so
        // the backend always gets the full set.
        if (responseCode == BillingResponse.OK) registerPurchases()
    }

    /** Sends every purchase of the device, none included, to the backend. */
    private fun registerPurchases() {
        val owned = client.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.orEmpty()
        purchases.postValue(owned)
        val body = RegisterPurchaseBody(owned.map { PurchaseToRegister(it.purchaseToken, it.sku, BillingClient.SkuType.SUBS) })
        viewModelScope.launch {
            // A null body, from a non-200 status or a failed call, leaves isMember as it was.
            kingCnut.post("api/registerpurchases", body, GsonParser(Membership::class.java)).body?.let {
                isMember.postValue(it.isMember)
            }
        }
    }

    override fun onCleared() {
        client.endConnection()
    }
}
