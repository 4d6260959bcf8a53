package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class SentSympathyViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public SentSympathyViewModelFactory(SympathyRepository sympathyRepository) {
    }
}
