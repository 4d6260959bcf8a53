package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SympathyRepository;

public class ReceivedSympathyViewModel extends ViewModel {

    private final SympathyRepository sympathyRepository;

    public ReceivedSympathyViewModel(SympathyRepository sympathyRepository) {
        this.sympathyRepository = sympathyRepository;
    }
}
