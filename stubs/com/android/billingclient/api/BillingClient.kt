// Stand-in for the Google Play Billing library and the store behind it (a billing service is not
// rebuilt here): the old int-constant API, only the members BillingViewModel calls. It answers
// unpaid: no purchases, no products, and a purchase attempt buys nothing. Only a test's own call
// may add a product or a purchase, or say that subscriptions are unsupported.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val DEVELOPER_ERROR = 5
    }

    object SkuType {
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(requireNotNull(listener))
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        synchronized(Store) { Store.clients += this }
        // Setup finishes on the caller's thread before startConnection returns, whereas the
        // library reports it asynchronously later.
        stateListener.onBillingSetupFinished(BillingResponse.OK)
    }

    fun endConnection() {
        synchronized(Store) { Store.clients -= this }
    }

    fun isFeatureSupported(feature: String): Int =
        if (feature == FeatureType.SUBSCRIPTIONS && !Store.subscriptionsSupported) BillingResponse.FEATURE_NOT_SUPPORTED
        else BillingResponse.OK

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResponse.OK, synchronized(Store) { Store.purchases.filter { skuType == SkuType.SUBS } })

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.mapNotNull { sku -> Store.products[sku]?.let { SkuDetails(sku, it) } }
        // The answer arrives on the caller's thread before this returns, and skus with no product
        // are left out of it.
        listener.onSkuDetailsResponse(BillingResponse.OK, details)
    }

    /** Nobody pays in this stand-in: the flow ends as if the user cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        // The cancel reaches the listener before OK is returned, whereas the library calls back
        // only after the purchase screen closes.
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
        return BillingResponse.OK
    }

    /** The device's store account. */
    object Store {
        @Volatile
        var subscriptionsSupported = true
        val products = mutableMapOf<String, String>()
        internal val purchases = mutableListOf<Purchase>()
        internal val clients = mutableListOf<BillingClient>()

        /** A test's own call: the account buys sku, and every connected client is told. */
        fun addPurchase(sku: String): Purchase {
            val purchase = Purchase("GPA.${purchases.size + 1}", sku, "token-$sku-${System.nanoTime()}")
            val listeners = synchronized(this) { purchases += purchase; clients.toList() }
            listeners.forEach { it.listener.onPurchasesUpdated(BillingResponse.OK, listOf(purchase)) }
            return purchase
        }

        fun reset() = synchronized(this) {
            subscriptionsSupported = true
            products.clear()
            purchases.clear()
            clients.clear()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?)
}

class Purchase(val orderId: String, val sku: String, val purchaseToken: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>?)
}

class SkuDetails(val sku: String, val price: String)

class SkuDetailsParams private constructor(val skusList: List<String>) {
    class Builder internal constructor() {
        private var skus = emptyList<String>()
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val sku: String) {
    class Builder internal constructor() {
        private var sku = ""
        fun setSku(sku: String) = apply { this.sku = sku }
        fun build() = BillingFlowParams(sku)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
