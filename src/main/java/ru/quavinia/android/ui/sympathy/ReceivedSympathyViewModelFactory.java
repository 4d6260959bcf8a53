package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class ReceivedSympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;

    public ReceivedSympathyViewModelFactory(SympathyRepository sympathyRepository) {
        this.sympathyRepository = sympathyRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ReceivedSympathyViewModel.class)) {
            return (T) new ReceivedSympathyViewModel(sympathyRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
