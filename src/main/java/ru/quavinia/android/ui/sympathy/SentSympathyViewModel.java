package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SympathyRepository;

public class SentSympathyViewModel extends ViewModel {

    private final SympathyRepository sympathyRepository;

    public SentSympathyViewModel(SympathyRepository sympathyRepository) {
        this.sympathyRepository = sympathyRepository;
    }
}
