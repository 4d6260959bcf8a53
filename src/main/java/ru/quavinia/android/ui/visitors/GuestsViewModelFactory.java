package ru.quavinia.android.ui.visitors;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GuestsRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class GuestsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public GuestsViewModelFactory(GuestsRepository guestsRepository) {
    }
}
