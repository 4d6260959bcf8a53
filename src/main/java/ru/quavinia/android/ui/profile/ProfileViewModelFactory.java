package ru.quavinia.android.ui.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.utils.AppPreferences;

public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;
    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;
    private final AppPreferences preferences;

    public ProfileViewModelFactory(SympathyRepository sympathyRepository, SettingsRepository settingsRepository, UserInfoRepository userInfoRepository, AppPreferences preferences) {
        this.sympathyRepository = sympathyRepository;
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
            return (T) new ProfileViewModel(sympathyRepository, settingsRepository, userInfoRepository, preferences);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
