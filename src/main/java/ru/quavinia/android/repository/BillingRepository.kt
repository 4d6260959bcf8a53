/*
 * Turns the Play Billing client into one shared object that connects, reads owned purchases and
 * SKU details, starts purchases and reports progress through statusLiveData. Control runs from
 * startDataSourceConnections through initBillingClient and connectToPlayBilling. After that,
 * onBillingSetupFinished queries purchases, and both that query and onPurchasesUpdated feed
 * processPurchases. processPurchases keeps bought items, stores them, and hands known SKUs to
 * approvePurchase. approvePurchase confirms each one with the backend using the invoice that
 * launchBillingFlow saved, then tryConsumePurchase consumes and records it.
 * startDataSourceConnections must run before any method that touches playStoreBillingClient.
 */
package ru.quavinia.android.repository

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.crashlytics.android.Crashlytics

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.ErrorApi
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.database.MyLoveDatabase
import ru.quavinia.android.firebase.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.vo.AugmentedSkuDetails
import ru.quavinia.android.vo.SimpleResult
import ru.quavinia.android.vo.SkuInvoice

/**
 * The constructor is private, so the only way to get an instance is getOrCreate in the companion
 * object. The instance is both the purchase listener and the connection listener of the client it
 * builds.
 */
class BillingRepository private constructor(
    private val application: Application,
    private val service: MyLoveService,
    private val database: MyLoveDatabase,
    private val executors: AppExecutors
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Only startDataSourceConnections sets this directly. Every other update uses postValue,
     * because it comes from billing callbacks, Retrofit callbacks or diskIO threads.
     */
    val statusLiveData = MutableLiveData<Status>()

    /**
     * Assigned in initBillingClient. Any method that reads it before startDataSourceConnections
     * throws UninitializedPropertyAccessException.
     */
    lateinit var playStoreBillingClient: BillingClient

    /**
     * Consuming the purchase lets the same SKU be bought again. On OK the purchase is recorded and
     * SUCCESS is posted with it attached. Any other code logs a failure event and posts ERROR with
     * the library's debug message.
     */
    private fun tryConsumePurchase(invoiceId: Long, purchase: Purchase) {
        Log.d(TAG, "tryConsumePurchase foreach it is $purchase")

        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        playStoreBillingClient.consumeAsync(params, object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    AnalyticsUtils.logEvent(EVENT_PURCHASE_FAILURE)
                    Log.w(TAG, billingResult.debugMessage)
                    statusLiveData.postValue(Status(State.ERROR, billingResult.debugMessage))
                } else {
                    savePurchase(purchase)
                    statusLiveData.postValue(Status(State.SUCCESS, purchase = purchase))
                }
            }
        })
    }

    /**
     * Logs the order ID to analytics at once, but the database insert runs later on the diskIO
     * executor.
     */
    private fun savePurchase(purchase: Purchase) {
        AnalyticsUtils.logEvent(
            EVENT_ECOMMERCE_PURCHASE,
            Param.ofString("transaction_id", purchase.orderId)
        )
        executors.diskIO().execute {
            database.purchaseDao().insert(purchase)
        }
    }

    /**
     * Returns true when it starts a connection attempt and false when the client is already ready.
     * No caller here uses the result. The outcome arrives in onBillingSetupFinished because this
     * object is the listener.
     */
    private fun connectToPlayBilling(): Boolean {
        Log.d(TAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    private fun lookupSku(sku: String): String? {
        return null
    }

    /**
     * Each approvePurchase call only enqueues a network request, so one slow confirmation does not
     * hold up the rest of the list.
     */
    private fun handleConsumablePurchases(purchases: List<Purchase>) {
        Log.d(TAG, "handleConsumablePurchasesAsync called")
        for (purchase in purchases) {
            approvePurchase(purchase)
        }
    }

    private fun approvePurchase(purchase: Purchase) {
        // Only the first SKU is used, and an empty SKU list would throw here. The lookup is
        // synchronous, which is fine because it runs on the diskIO thread started by
        // processPurchases. The invoice comes from the row that launchBillingFlow wrote for the
        // same SKU.
        val invoiceId = database.invoiceDao().findBySku(purchase.skus[0])?.invoiceId
        // Without an invoice the purchase is left unconsumed, so the next queryPurchasesAsync
        // returns it again.
        if (invoiceId == null) {
            AnalyticsUtils.logEvent(EVENT_PURCHASE_FAILURE, Param.ofString("method", "invoice_not_found"))
            statusLiveData.postValue(Status(State.ERROR, "Invoice not found"))
            return
        }

        statusLiveData.postValue(Status(State.PROCESSING))
        // Sends the invoice ID, the raw purchase JSON and its signature. The reply decides whether
        // the purchase gets consumed.
        service.confirmAndroidCashInvoice(
            invoiceId,
            purchase.originalJson,
            purchase.signature
        ).enqueue(object : Callback<CommandResponse<SimpleResult>> {
            override fun onResponse(
                call: Call<CommandResponse<SimpleResult>>,
                response: Response<CommandResponse<SimpleResult>>
            ) {
                // A missing body or a non-2xx status posts ERROR with no message, and the purchase
                // is not consumed.
                if (response.body() == null || response.isSuccessful.not()) {
                    statusLiveData.postValue(Status(State.ERROR))
                    return
                }
                val result: SimpleResult? = response.body()?.data
                val error: ErrorApi<*>? = response.body()?.error
                // Decision table. If data is null and the error mentions "duplicated orderId", the
                // purchase is consumed. If data is null with any other error, ERROR is posted. If
                // data and error are both null, the method returns without posting. If data.result
                // is false, ERROR is posted. Only data.result true leads straight to consumption.
                if (result == null) {
                    if (error != null) {
                        // A duplicated order is still consumed
                        val message = error.message
                        if (message != null && message.contains("duplicated orderId")) {
                            AnalyticsUtils.logEvent(
                                EVENT_CONSUME_PURCHASE,
                                Param.ofString("method", "duplicated_order")
                            )
                        } else {
                            Crashlytics.log(Log.ERROR, TAG, message)
                            // A fresh Throwable records a non-fatal report whose stack points
                            // here, alongside the message logged just before.
                            Crashlytics.logException(Throwable())
                            statusLiveData.postValue(Status(State.ERROR, message = error.message))
                            return
                        }
                    } else {
                        // No status is posted on this path, so observers keep seeing PROCESSING
                        // and the purchase stays unconsumed.
                        return
                    }
                } else {
                    if (result.result.not()) {
                        val message = "Approve purchase result is false. Order ID: %s".format(purchase.orderId)
                        Crashlytics.log(Log.ERROR, TAG, message)
                        Crashlytics.logException(Throwable())
                        statusLiveData.postValue(Status(State.ERROR, message = message))
                        return
                    } else {
                        AnalyticsUtils.logEvent(EVENT_CONSUME_PURCHASE, Param.ofString("method", "normal"))
                    }
                }
                // Reached only after a true result or a duplicated-order error.
                tryConsumePurchase(invoiceId, purchase)
            }

            // Transport or parsing failures post NETWORK_ERROR rather than ERROR, and the purchase
            // remains unconsumed for a later query.
            override fun onFailure(call: Call<CommandResponse<SimpleResult>>, t: Throwable) {
                val message = "Purchase approve retrofit error: %s".format(t.localizedMessage)
                Crashlytics.log(Log.DEBUG, TAG, message)
                Crashlytics.logException(t)
                statusLiveData.postValue(Status(State.NETWORK_ERROR, message = t.message))
            }
        })
    }

    /**
     * Pending purchases must be enabled before build() for the client to accept them. Registering
     * this object as listener routes every purchase result to onPurchasesUpdated.
     */
    private fun initBillingClient() {
        val builder = BillingClient.newBuilder(application.applicationContext)
        builder.enablePendingPurchases()
        builder.setListener(this)
        playStoreBillingClient = builder.build()

        connectToPlayBilling()
    }

    // Every purchase is accepted without checking its signature
    private fun isValidPurchase(purchase: Purchase): Boolean {
        return true
    }

    /**
     * Returns true only on OK. A disconnected service also triggers a reconnect attempt but still
     * reports false for this call.
     */
    private fun isSubscriptionSupported(): Boolean {
        val result = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        when (result.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBilling()
            }
            BillingClient.BillingResponseCode.OK -> {
                succeeded = true
            }
            else -> {
                Log.w(TAG, "isSubscriptionSupported() error: " + result.debugMessage)
            }
        }
        return succeeded
    }

    /**
     * queryPurchases answers synchronously. In-app and subscription results are merged into one
     * set before processing, and an empty set makes processPurchases return at once.
     */
    fun queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)

        Log.d(TAG, "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size}")
        result?.let { purchasesResult.addAll(it.purchasesList ?: emptyList()) }

        // Subscriptions are queried only when the feature check succeeds. Otherwise only in-app
        // purchases are processed.
        if (isSubscriptionSupported()) {
            val resultSubs = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            resultSubs?.let {
                purchasesResult.addAll(it.purchasesList ?: emptyList())
            }
            Log.d(TAG, "queryPurchasesAsync SUBS results: ${resultSubs?.purchasesList?.size}")
        }
        processPurchases(purchasesResult)
    }

    /**
     * skuType selects the billing catalogue, while type is stored with every row and later filters
     * getSkuDetails2. Errors are only logged. A null or empty list writes nothing, and each
     * returned item gets its own diskIO task.
     */
    fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String, type: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList)
            setType(skuType)
        }.build()
        Log.d(TAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, result.debugMessage)
            } else {
                details?.takeIf { it.isNotEmpty() }?.run {
                    for (skuDetails in this) {
                        executors.diskIO().execute {
                            database.skuDetailsDao().insert(skuDetails, type)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread. It then builds the client and starts
     * connecting.
     */
    fun startDataSourceConnections() {
        statusLiveData.value = Status(State.DISCONNECTED)
        Log.d(TAG, "startDataSourceConnections")
        initBillingClient()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val state = billingResult.responseCode
        when (state) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                statusLiveData.postValue(Status(State.USER_CANCELED, billingResult.debugMessage))
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(TAG, billingResult.debugMessage)
                statusLiveData.postValue(Status(State.ERROR))
                // Re-querying picks up the earlier unconsumed purchase, so it can be approved and
                // consumed and the SKU bought again.
                queryPurchasesAsync()
                AnalyticsUtils.logEvent(EVENT_CONSUME_PURCHASE, Param.ofString("method", "already_owned"))
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                AnalyticsUtils.logEvent(EVENT_BILLING_PROBLEM, Param.ofString("description", "gp disconnected"))
                statusLiveData.postValue(Status(State.DISCONNECTED))
                connectToPlayBilling()
            }
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null list does nothing.
                purchases?.run {
                    processPurchases(toSet())
                }
            }
            else -> {
                AnalyticsUtils.logEvent(EVENT_BILLING_PROBLEM)
                statusLiveData.postValue(Status(State.ERROR))
                Log.i(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * All work runs on diskIO because the DAO calls here and in approvePurchase are synchronous.
     * Example: given a PURCHASED coins_200, a PENDING item and a PURCHASED item whose SKU is not
     * in AppSku, two purchases are stored and only coins_200 is sent for approval. Any state other
     * than PURCHASED or PENDING is skipped without a log.
     */
    private fun processPurchases(purchases: Set<Purchase>) {
        if (purchases.isEmpty()) return
        executors.diskIO().execute {
            Log.d(TAG, "processPurchases called")
            val purchasesResult = HashSet<Purchase>(purchases.size)
            Log.d(TAG, "processPurchases newBatch content $purchases")

            for (purchase in purchases) {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (isValidPurchase(purchase)) {
                            purchasesResult.add(purchase)
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        Log.d(TAG, "Received a pending purchase of SKU: ${purchase.skus[0]}")
                    }
                }
            }

            // The split uses only the first SKU. Non-consumables are logged and stored but never
            // approved or consumed.
            val (consumables, nonConsumables) = purchasesResult.partition {
                AppSku.allSkus.contains(it.skus[0])
            }
            Log.d(TAG, "processPurchases consumables content $consumables")
            Log.d(TAG, "processPurchases non-consumables content $nonConsumables")
            Log.d(TAG, "processPurchases purchases in the lcl db ${database.purchaseDao().getAll().size}")
            // Every kept purchase is stored before backend approval, whatever the approval outcome
            // turns out to be.
            database.purchaseDao().insertAll(*purchasesResult.toTypedArray())
            handleConsumablePurchases(consumables)
        }
    }

    /**
     * On a successful connection the status becomes READY and owned purchases are queried, so
     * unconsumed purchases are processed on every reconnect.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val billingResponseCode = billingResult.responseCode
        when (billingResponseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(TAG, "onBillingSetupFinished successfully")
                statusLiveData.postValue(Status(State.READY))
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                AnalyticsUtils.logEvent(EVENT_BILLING_PROBLEM, Param.ofString("description", "gp unavailable"))
                Log.d(TAG, billingResult.debugMessage)
                statusLiveData.postValue(Status(State.UNAVAILABLE, billingResult.debugMessage))
            }
            else -> {
                AnalyticsUtils.logEvent(EVENT_BILLING_PROBLEM)
                Log.d(TAG, billingResult.debugMessage)
                statusLiveData.postValue(Status(State.ERROR, billingResult.debugMessage))
            }
        }
    }

    /**
     * Reconnects immediately on each disconnect, with no delay between attempts.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        statusLiveData.postValue(Status(State.DISCONNECTED))
        connectToPlayBilling()
    }

    fun disconnectBillingClient() {
        playStoreBillingClient.endConnection()
        Log.d(TAG, "startDataSourceConnections")
    }

    /**
     * Returns the DAO's LiveData of rows stored under this type by querySkuDetailsAsync.
     */
    fun getSkuDetails2(type: String): LiveData<List<AugmentedSkuDetails>> =
        database.skuDetailsDao().getSkuDetails(type)

    /**
     * The invoice row for this SKU and price is written before the flow starts, because
     * approvePurchase later finds the invoice by SKU. launchBillingFlow is then posted to the
     * main-thread executor.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, price: Long) {
        val sku = skuDetails.sku
        executors.diskIO().execute {
            database.invoiceDao().insert(SkuInvoice(sku, price))
            lookupSku(sku)
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            executors.mainThread().execute { playStoreBillingClient.launchBillingFlow(activity, billingFlowParams) }
        }
    }

    /**
     * Rebuilds SkuDetails from the stored JSON. It throws a NullPointerException if sku or
     * originalJson is null.
     */
    fun launchBillingFlowFromAugmented(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails, price: Long) {
        val sku = augmentedSkuDetails.sku!!
        launchBillingFlow(activity, SkuDetails(augmentedSkuDetails.originalJson!!), price)
    }

    /**
     * Only tryConsumePurchase sets purchase, together with SUCCESS. Several ERROR posts carry no
     * message.
     */
    class Status(val state: State, val message: String? = null, val purchase: Purchase? = null)

    enum class State {
        DISCONNECTED,
        READY,

        PROCESSING,
        USER_CANCELED,
        SUCCESS,
        ERROR,
        UNAVAILABLE,
        NETWORK_ERROR
    }

    /**
     * The SKUs that processPurchases treats as consumable, 25 in total, matched against each
     * purchase's first SKU.
     */
    private object AppSku {
        val coinSkus = listOf(
            "coins_100_1",
            "coins_200",
            "coins_300",
            "coins_500",
            "coins_1000_1",
            "coins_5000",
            "coins_10000"
        )

        val gallerySkus = listOf(
            "gallery_1",
            "gallery_2",
            "gallery_3",
            "gallery_5",
            "gallery_10"
        )

        val vipSkus = listOf(
            "vip_7",
            "vip_25",
            "vip_50",
            "vip_100"
        )

        val upSkus = listOf(
            "up_1",
            "up_2",
            "up_3",
            "up_5",
            "up_10"
        )

        val surpriseSkus = listOf(
            "surprise_100",
            "surprise_300",
            "surprise_500",
            "surprise_1000"
        )

        val allSkus = coinSkus + gallerySkus + vipSkus + upSkus + surpriseSkus
    }

    companion object {

        private const val TAG = "BillingRepository"
        private const val EVENT_PURCHASE_FAILURE = "purchase_failure"
        private const val EVENT_ECOMMERCE_PURCHASE = "ecommerce_purchase"
        private const val EVENT_CONSUME_PURCHASE = "consume_purchase"
        private const val EVENT_BILLING_PROBLEM = "billing_problem"

        @Volatile
        private var instance: BillingRepository? = null

        fun getOrCreate(
            application: Application,
            api: MyLoveService,
            db: MyLoveDatabase,
            executors: AppExecutors
        ): BillingRepository =
            instance ?: synchronized(this) {
                instance ?: BillingRepository(application, api, db, executors).also { instance = it }
            }
    }
}
