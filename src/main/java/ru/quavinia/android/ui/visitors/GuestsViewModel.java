package ru.quavinia.android.ui.visitors;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.GuestsRepository;

public class GuestsViewModel extends ViewModel {

    private final GuestsRepository guestsRepository;

    public GuestsViewModel(GuestsRepository guestsRepository) {
        this.guestsRepository = guestsRepository;
    }
}
