/*
 * Supplies ProfileViewModel with the sympathy and settings repositories it holds, and refuses to
 * create any other class.
 */
package ru.quavinia.android.ui.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.utils.AppPreferences;

/**
 * ViewModelProvider calls create with the requested class.
 */
public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;
    private final SettingsRepository settingsRepository;

    /** userInfoRepository and preferences are taken but not needed. */
    public ProfileViewModelFactory(SympathyRepository sympathyRepository, SettingsRepository settingsRepository, UserInfoRepository userInfoRepository, AppPreferences preferences) {
        this.sympathyRepository = sympathyRepository;
        this.settingsRepository = settingsRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts any supertype of ProfileViewModel, so a request for
        // ViewModel.class also returns a ProfileViewModel.
        if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
            return (T) new ProfileViewModel(sympathyRepository, settingsRepository);
        }
        // Any other class fails here instead of yielding null.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
