package ru.quavinia.android.ui.visitors;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GuestsRepository;

public class GuestsViewModelFactory implements ViewModelProvider.Factory {

    private final GuestsRepository guestsRepository;

    public GuestsViewModelFactory(GuestsRepository guestsRepository) {
        this.guestsRepository = guestsRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(GuestsViewModel.class)) {
            return (T) new GuestsViewModel(guestsRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
