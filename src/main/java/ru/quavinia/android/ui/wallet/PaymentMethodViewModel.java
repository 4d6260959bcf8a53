/*
 * Joins two sources for the coin screen: payment methods that PayCashRepository fetches from the
 * server, and Google Play products and purchase status from BillingRepository. Methods load
 * lazily: nothing is requested until refresh or reload sets the trigger, and each trigger starts a
 * fresh repository request through switchMap. The billing connection is started in the constructor
 * and closed in onCleared.
 */
package ru.quavinia.android.ui.wallet;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

/**
 * The coin screen's payment methods from the server and its Google Play purchases. The billing
 * connection is open while this view model lives.
 */
public class PaymentMethodViewModel extends ViewModel {

    public enum PaymentType {
        googlePlay,
        otherPay
    }

    /**
     * The key that SKU details are queried under and read back by. querySkuDetails and
     * getSkuDetails must use the same value to meet.
     */
    private static final String SKU_TYPE = "coins";

    private final BillingRepository billingRepository;

    private final MutableLiveData<Boolean> methodsTrigger = new MutableLiveData<>();
    private final LiveData<Resource<List<PaymentMethod>>> paymentMethods;

    /**
     * A failed load is retried once by reload(); a refresh or a successful load allows the next
     * retry.
     */
    private boolean reloaded;

    public PaymentMethodViewModel(PayCashRepository payCashRepository, BillingRepository billingRepository, AppPreferences preferences) {
        this.billingRepository = billingRepository;
        // switchMap drops the previous request's LiveData on each new trigger, so only the latest
        // load reaches observers.
        paymentMethods = Transformations.switchMap(methodsTrigger, v -> payCashRepository.getPaymentMethods());
        billingRepository.startDataSourceConnections();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        billingRepository.disconnectBillingClient();
    }

    public LiveData<Resource<List<PaymentMethod>>> getPaymentMethods() {
        return paymentMethods;
    }

    public void refresh() {
        // The retry guard is cleared before triggering, so a failure after a manual refresh still
        // gets its one retry.
        reloaded = false;
        methodsTrigger.setValue(true);
    }

    public void reload() {
        // For example: a load fails and reload triggers a second load. If that also fails, further
        // reload calls do nothing until refresh or onPaymentMethodsLoaded clears the flag.
        if (!reloaded) {
            reloaded = true;
            methodsTrigger.setValue(true);
        }
    }

    /**
     * Clearing the guard lets a later failed load be retried once again.
     */
    public void onPaymentMethodsLoaded() {
        reloaded = false;
    }

    public PaymentType getPaymentType() {
        // Returns googlePlay in every case.
        return PaymentType.googlePlay;
    }

    public LiveData<BillingRepository.Status> getPurchaseStatus() {
        return billingRepository.getStatusLiveData();
    }

    public void querySkuDetails(List<String> skus) {
        // The products are queried as one-time in-app items under the coins key.
        billingRepository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, SKU_TYPE, skus);
    }

    public LiveData<List<AugmentedSkuDetails>> getSkuDetails() {
        return billingRepository.getSkuDetails2(SKU_TYPE);
    }

    /**
     * Starts the Google Play purchase of the coins whose server invoice is invoiceId.
     */
    public void launchPurchase(Activity activity, AugmentedSkuDetails details, long invoiceId) {
        billingRepository.launchBillingFlowFromAugmented(activity, details, invoiceId);
    }
}
