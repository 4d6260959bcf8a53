/*
 * Factory that lets ViewModelProvider build SympathySettingsViewModel from the sympathy and geo
 * repositories it holds from construction. Every model it creates shares those two instances. Any
 * class the check rejects gets IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.SympathyRepository;

public class SympathySettingsViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;
    private final InfoGeoRepository infoGeoRepository;

    public SympathySettingsViewModelFactory(SympathyRepository sympathyRepository, InfoGeoRepository infoGeoRepository) {
        this.sympathyRepository = sympathyRepository;
        this.infoGeoRepository = infoGeoRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes, so asking for ViewModel.class yields a
        // SympathySettingsViewModel too; an unrelated class falls through to the exception.
        if (modelClass.isAssignableFrom(SympathySettingsViewModel.class)) {
            return (T) new SympathySettingsViewModel(sympathyRepository, infoGeoRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
