package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class MutualSympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;

    public MutualSympathyViewModelFactory(SympathyRepository sympathyRepository) {
        this.sympathyRepository = sympathyRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MutualSympathyViewModel.class)) {
            return (T) new MutualSympathyViewModel(sympathyRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
