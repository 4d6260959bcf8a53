package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SympathyRepository;

public class MutualSympathyViewModel extends ViewModel {

    private final SympathyRepository sympathyRepository;

    public MutualSympathyViewModel(SympathyRepository sympathyRepository) {
        this.sympathyRepository = sympathyRepository;
    }
}
