/*
 * Gives the UI a reloadable GPS location stream and billing operations, each of which delegates to
 * the shared WebBillingRepository. The repository's connections start in init and end in
 * onCleared, so they last exactly as long as this view model.
 */
package ru.quavinia.android.ui

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.LocationLiveData
import ru.quavinia.android.vo.GpsStatus

class BillingViewModel(
    private val context: Context,
    private val repository: WebBillingRepository,
    preferences: AppPreferences
) : ViewModel() {

    /**
     * Holds no value at first, so gpsLocation emits nothing until reload is called.
     */
    private var reloadTrigger = MutableLiveData<Any?>()

    val gpsLocation: LiveData<@JvmSuppressWildcards Pair<GpsStatus, Location?>> = Transformations.switchMap(reloadTrigger) { LocationLiveData(context, 1) }

    val skuDetails = repository.skuDetails

    init {
        repository.startDataSourceConnections()

    }

    override fun onCleared() {
        super.onCleared()
        repository.endConnection()
    }

    fun consumeProduct(productId: String) {
        repository.consumePurchase(productId)
    }

    fun getStatus(): MutableLiveData<WebBillingRepository.Status> {
        return repository.status
    }

    fun getPurchaseUpdates(): MutableLiveData<kotlin.Pair<String, Purchase>> {
        return repository.purchaseUpdates
    }

    fun getConsumedPurchases(): MutableLiveData<kotlin.Pair<String, Purchase>> {
        return repository.queriedPurchases
    }

    /**
     * The repository stores invoiceId under the SKU before launching, which later lets the
     * purchase be matched to its invoice.
     */
    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails, invoiceId: String) {
        repository.launchBillingFlow(activity, skuDetails, invoiceId)
    }

    fun queryPurchases() {
        repository.queryPurchases()
    }

    /**
     * Results arrive later in skuDetails, or as an ERROR status.
     */
    fun querySkuDetails(skus: List<String>) {
        repository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, "coins", skus)
    }

    /**
     * Even a null value counts as a change, so every call makes switchMap start a new
     * LocationLiveData.
     */
    fun reload() {
        reloadTrigger.value = null
    }

}
