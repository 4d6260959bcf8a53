package ru.quavinia.android.ui.sympathy.pay;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;

public class PaySympathyViewModelFactory implements ViewModelProvider.Factory {

    private final PayRepository payRepository;
    private final SympathyRepository sympathyRepository;

    public PaySympathyViewModelFactory(PayRepository payRepository, SympathyRepository sympathyRepository) {
        this.payRepository = payRepository;
        this.sympathyRepository = sympathyRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PaySympathyViewModel.class)) {
            return (T) new PaySympathyViewModel(payRepository, sympathyRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
