package ru.quavinia.android.ui.sympathy.pay;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;

public class PaySympathyViewModel extends ViewModel {

    private final PayRepository payRepository;
    private final SympathyRepository sympathyRepository;

    public PaySympathyViewModel(PayRepository payRepository, SympathyRepository sympathyRepository) {
        this.payRepository = payRepository;
        this.sympathyRepository = sympathyRepository;
    }
}
