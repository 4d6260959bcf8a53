package ru.quavinia.android.ui.visitors;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GuestsRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen here asks it for one yet.
 */
public class GuestsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public GuestsViewModelFactory(GuestsRepository guestsRepository) {
    }
}
