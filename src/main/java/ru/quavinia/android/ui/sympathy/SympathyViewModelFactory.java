/*
 * Factory that lets ViewModelProvider build SympathyViewModel with the one SympathyRepository it
 * holds, shared by every model it creates. Any class the check rejects gets
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class SympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;

    public SympathyViewModelFactory(SympathyRepository sympathyRepository) {
        this.sympathyRepository = sympathyRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts SympathyViewModel or a supertype of it, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(SympathyViewModel.class)) {
            return (T) new SympathyViewModel(sympathyRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
