package ru.quavinia.android.ui.sympathy.pay;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class PaySympathyViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public PaySympathyViewModelFactory(PayRepository payRepository, SympathyRepository sympathyRepository) {
    }
}
