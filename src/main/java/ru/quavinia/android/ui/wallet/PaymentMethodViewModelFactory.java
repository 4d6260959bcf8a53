/*
 * Factory that lets ViewModelProvider build PaymentMethodViewModel from the payment, billing and
 * preferences dependencies it holds from construction. Every model it creates shares those
 * instances. Any class the check rejects gets IllegalArgumentException.
 */
package ru.quavinia.android.ui.wallet;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.utils.AppPreferences;

public class PaymentMethodViewModelFactory implements ViewModelProvider.Factory {

    private final PayCashRepository payCashRepository;
    private final BillingRepository billingRepository;
    private final AppPreferences preferences;

    public PaymentMethodViewModelFactory(PayCashRepository payCashRepository, BillingRepository billingRepository, AppPreferences preferences) {
        this.payCashRepository = payCashRepository;
        this.billingRepository = billingRepository;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes, so asking for ViewModel.class yields a
        // PaymentMethodViewModel too. Each call constructs a new model, and that model opens its
        // own billing connection.
        if (modelClass.isAssignableFrom(PaymentMethodViewModel.class)) {
            return (T) new PaymentMethodViewModel(payCashRepository, billingRepository, preferences);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
