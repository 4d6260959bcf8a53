package ru.quavinia.android.ui

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import ru.quavinia.android.AppExecutors
import ru.quavinia.android.firebase.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.ServerLogger

/** The purchase's SKU: the billing library now lists SKUs, and a purchase here holds one. */
private val Purchase.sku: String get() = skus[0]

/**
 * Wraps the Play Billing client and keeps track of purchases awaiting consumption.
 */
class WebBillingRepository private constructor(
    private val application: Application,
    private val preferences: AppPreferences,
    private val executors: AppExecutors
) : PurchasesUpdatedListener, BillingClientStateListener {

    lateinit var playStoreBillingClient: BillingClient
    val skuDetails = MutableLiveData<List<SkuDetails>>()

    /**
     * Maps each SKU to the invoice id recorded at launch. It holds one invoice per SKU, so a
     * second launch for the same SKU overwrites the first.
     */
    private var unconsumedInvoices = preferences.unconsumedInvoices

    /**
     * Purchases in PURCHASED state that have not been consumed yet, keyed by SKU.
     */
    private val pendingPurchases = hashMapOf<String, Purchase>()

    /**
     * This an indicator that new purchase is verified and ready to be consumed.
     */
    val purchaseUpdates = MutableLiveData<Pair<String, Purchase>>()

    /**
     * This is the same as [purchaseUpdates] but is filled by [queryPurchases]
     */
    val queriedPurchases = MutableLiveData<Pair<String, Purchase>>()

    val status = MutableLiveData<Status>()

    /**
     * Connect to the Play Billing Service.
     *
     * @return true if there is an attempt to connect to the Play Billing Service.
     */
    private fun connectToBillingService(): Boolean {
        Log.d(TAG, "connectToPlayBillingService")
        // Starts a connection only when the client is not ready. Returns false if it is already
        // connected.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Log the purchase and drop its pending entry and invoice
     * @param purchase Associated purchase.
     */
    private fun finalizePurchase(purchase: Purchase) {
        AnalyticsUtils.logEvent("ecommerce_purchase",
            Param.ofString("transaction_id", purchase.orderId)
        )
        // Both entries go together and are then persisted. A repeated consumePurchase for this SKU
        // then stops at the invoice check.
        pendingPurchases.remove(purchase.sku)
        unconsumedInvoices.remove(purchase.sku)
        preferences.unconsumedInvoices = unconsumedInvoices
    }

    /**
     * Handle each purchased item
     * @param purchases
     */
    private fun handleConsumablePurchases(purchases: List<Purchase>, fromUpdate: Boolean) {
        Log.d(TAG, "handleConsumablePurchasesAsync called")
        for (purchase in purchases)
        {
            handlePurchase(purchase, fromUpdate)
        }
    }

    private fun handlePurchase(purchase: Purchase, fromUpdate: Boolean) {

        // We do not consume purchases right away, but when the consume function is called explicitly

        val invoiceId = unconsumedInvoices[purchase.sku]

        // The purchase is already in pendingPurchases from processPurchases. Without an invoice,
        // consumePurchase will still refuse it.
        if (invoiceId == null) {
            AnalyticsUtils.logEvent("purchase_failure",
                Param.ofString("method", "invoice_not_found")
            )
            status.postValue(Status(State.ERROR, "Invoice not found"))
        } else {
            pendingPurchases[purchase.sku] = purchase
            synchronized(preferences) {
                preferences.unconsumedInvoices = unconsumedInvoices
            }
            status.postValue(Status(State.PROCESSING, null))
            // Purchases from onPurchasesUpdated go to purchaseUpdates. Those from queryPurchases
            // go to queriedPurchases.
            if (fromUpdate) {
                purchaseUpdates.postValue(Pair(invoiceId, purchase))
            } else {
                queriedPurchases.postValue(Pair(invoiceId, purchase))
            }
        }

    }

    /**
     * Init functions
     */
    private fun startBillingClient() {

        val builder = BillingClient.newBuilder(application.applicationContext)
        // Play Billing requires this call before build().
        builder.enablePendingPurchases()
        builder.setListener(this)
        playStoreBillingClient = builder.build()
        connectToBillingService()
    }

    /**
     * True only for OK. On SERVICE_DISCONNECTED it starts a reconnect and returns false, so
     * queryPurchases skips SUBS this time.
     */
    private fun isSubscriptionSupported2(): Boolean {
            val billingResult =
                playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

            var succeeded = false
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToBillingService()
                BillingClient.BillingResponseCode.OK -> succeeded = true
                else -> Log.w(TAG, "isSubscriptionSupported() error: " + billingResult.debugMessage)
            }
            return succeeded
    }

    private fun processPurchases(purchasesResult: Set<Purchase>, fromUpdate: Boolean) {
        // An empty set publishes nothing and leaves the status unchanged.
        if (purchasesResult.isNullOrEmpty()) {
            return
        }
        executors.diskIO().execute {
            Log.d(TAG, "processPurchases called")
            val purchases = HashSet<Purchase>(purchasesResult.size)
            Log.d(TAG, "processPurchases newBatch content $purchasesResult")
            for (purchase in purchasesResult) {
                when {
                    // Only PURCHASED items go on. PENDING ones wait until a later update or query
                    // reports them as purchased. Other states are dropped.
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED -> {
                        purchases.add(purchase)
                    }
                    purchase.purchaseState == Purchase.PurchaseState.PENDING -> {
                        Log.d(TAG, "Received a pending purchase of SKU: ${purchase.sku}")
                    }
                    // other states are left as no-op
                }
            }

            for (purchase in purchases) {
                // Keyed by SKU, so when two purchases share a SKU the later one replaces the
                // earlier.
                pendingPurchases[purchase.sku] = purchase
            }

            val purchaseList = purchases.toList()

            handleConsumablePurchases(purchaseList, fromUpdate)
        }
    }

    /**
     * Query SKU details of the given type and publish them to [skuDetails]
     */
    fun querySkuDetailsAsync(
        skuType: String, type: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().run {
            setSkusList(skuList)
            setType(skuType)
            build()
        }

        Log.d(TAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(params) {
                billingResult, skuDetailsList ->
            // Process the result.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // postValue works from any thread. The list may be null even when the result
                    // is OK.
                    skuDetails.postValue(skuDetailsList)
                  }
                else -> {
                    Log.e(TAG, billingResult.debugMessage)
                    status.postValue(Status(State.ERROR, billingResult.debugMessage))
                  }
            }
        }
    }

    /**
     * End the first part of the initialization of billing library
     * connect to billing service and await result. Init all parts upon completion
     */
    fun startDataSourceConnections() {
        // Posted before the client is built, so observers see DISCONNECTED until setup finishes.
        status.postValue(Status(State.DISCONNECTED))
        Log.d(TAG, "startDataSourceConnections")
        startBillingClient()
    }

    /**
     * Fires when some call to purchase product have result
     * @param billingResult billing processing code. Some of this result codes triggers purchase
     * checking
     * @param purchases list of purchases
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    // An OK result with a null list is ignored. toSet drops duplicate entries.
                    processPurchases(purchases.toSet(), true)
                }
            }
            // An earlier purchase of this SKU was never consumed. Querying purchases re-delivers
            // it through queriedPurchases.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(TAG, billingResult.debugMessage)
                status.value = Status(State.ERROR)
                queryPurchases()
                AnalyticsUtils.logEvent("consume_purchase",
                    Param.ofString("method", "already_owned")
                )
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                status.value = Status(State.USER_CANCELED, billingResult.debugMessage)
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                AnalyticsUtils.logEvent("billing_problem",
                    Param.ofString("description", "gp disconnected")
                )
                status.value =
                    Status(
                        State.DISCONNECTED
                    )
                // Reconnects without retrying the failed purchase call.
                connectToBillingService()
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                status.value = Status(State.ERROR)
                Log.i(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Fires when the billing client setup is finished
     * @param billingResult event result code
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The billing client is ready.
                // You can query product details and purchases here.
                Log.d(TAG, "onBillingSetupFinished successfully")
                //status issues - this listener can be fired in different threads -
                // "Receiver" thread as in logs, and original one. Postvalue guarantee sequence
                status.postValue(Status(State.READY))
                // Unconsumed purchases from earlier sessions are re-delivered once the client is
                // ready.
                queryPurchases()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                AnalyticsUtils.logEvent("billing_problem",
                    Param.ofString("description", "gp unavailable")
                )
                Log.d(TAG, billingResult.debugMessage)
                status.postValue(Status(State.UNAVAILABLE, billingResult.debugMessage))
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                Log.d(TAG, billingResult.debugMessage)
                status.postValue(Status(State.ERROR, billingResult.debugMessage))
            }
        }
    }

    /**
     * Connection to server fails
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        status.postValue(Status(
            State.DISCONNECTED
        ))
        connectToBillingService()
    }

    //region Cover public API section
    //region Consume Logic
    /**
     * Calls when consumable product is purchased and ready to be consumed.
     */
    fun consumePurchase(productId: String) {

        // The page may name the purchase by its invoice id instead of its SKU.
        val sku = unconsumedInvoices.entries.firstOrNull { it.value == productId }?.key ?: productId

        // Consuming needs both the invoice and the pending purchase. If either is missing, it logs
        // and reports an ERROR status.
        val invoiceId = unconsumedInvoices[sku]
        val purchase = pendingPurchases[sku]

        if (invoiceId == null) {
            AnalyticsUtils.logEvent("purchase_failure",
                Param.ofString("method", "consume_invoice_not_found")
            )
            status.postValue(Status(State.ERROR, "Invoice not found"))
            return
        }

        if (purchase == null) {
            AnalyticsUtils.logEvent("purchase_failure",
                Param.ofString("method", "consume_purchase_not_found")
            )
            status.postValue(Status(State.ERROR, "Purchase not found"))
            return
        }

        Log.d(TAG, "tryConsumePurchase foreach it is $purchase")
        val params = ConsumeParams.newBuilder().run {
            setPurchaseToken(purchase.purchaseToken)
            build()
        }
        // The callback may run off the main thread, so the status is posted rather than set.
        playStoreBillingClient.consumeAsync(params) {
            billingResult, _ ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Update the appropriate tables/databases to grant user the items
                    finalizePurchase(purchase)

                    status.postValue(Status(State.SUCCESS, purchase = purchase))
                }
                else -> {
                    AnalyticsUtils.logEvent("purchase_failure")
                    ServerLogger.log(5, TAG, billingResult.debugMessage)
                    status.postValue(Status(State.ERROR, billingResult.debugMessage))
                }
            }
        }

    }

    /**
     * Save unconsumed invoices and end the billing connection
     */
    fun endConnection() {
        // Uses the same lock as handlePurchase when writing invoices to preferences.
        synchronized(preferences){
            preferences.unconsumedInvoices = unconsumedInvoices
        }

        playStoreBillingClient.endConnection()
        Log.d(TAG, "startDataSourceConnections")
    }

    /**
     * Start purchase.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, invoiceId: String) {

        val appExecutors = executors
        appExecutors.diskIO().execute(Runnable {
                val sku = skuDetails.sku

                // The invoice must be recorded before the flow starts so handlePurchase can match
                // the resulting purchase by SKU. It stays in memory only until handlePurchase or
                // endConnection writes it out.
                unconsumedInvoices[sku] = invoiceId
                val builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()

                executors.mainThread().execute { playStoreBillingClient.launchBillingFlow(activity, builder) }
            })

    }

    /**
     * Check and process (if any) all non consumed items.
     */
    fun queryPurchases() {
        Log.d(TAG, "queryPurchasesAsync called")
        val purchasesLists = HashSet<Purchase>()
        // The result is treated as nullable. INAPP and SUBS results are merged into one set, so an
        // identical purchase is kept once.
        var result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.d(
            TAG,
            "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size}"
        )
        result?.purchasesList?.let { purchasesLists.addAll( it.map { purchase -> purchase }) }
        if (isSubscriptionSupported2()) {
            result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            result?.purchasesList?.let { purchasesLists.addAll( it.map { purchase -> purchase }) }
            Log.d(
                TAG,
                "queryPurchasesAsync SUBS results: ${result?.purchasesList?.size}"
            )
        }
        // With no purchases found, processPurchases returns immediately.
        processPurchases(purchasesLists, false)
    }

    companion object {
        private const val TAG = "BillingRepository"

        /**
         * Volatile so a thread reading outside the lock sees a fully published instance.
         */
        @Volatile
        private var sInstance: WebBillingRepository? = null

        fun getInstance(application: Application,preferences: AppPreferences, executors: AppExecutors): WebBillingRepository {
            // Double-checked locking creates a single instance. Arguments passed after the first
            // call are ignored.
            return sInstance ?: synchronized(this) {
                sInstance ?: WebBillingRepository(application, preferences, executors).also {
                    sInstance = it
                }
            }
        }
    }

    //endregion

enum class State {
    DISCONNECTED, READY, PROCESSING, USER_CANCELED, SUCCESS, ERROR, UNAVAILABLE, NETWORK_ERROR
}

    /**
     * The message and the purchase are optional. The purchase is set only on SUCCESS after a
     * consume.
     */
    class Status(
        val state: State,
        val message: String? = null,
        val purchase: Purchase? = null)

}
