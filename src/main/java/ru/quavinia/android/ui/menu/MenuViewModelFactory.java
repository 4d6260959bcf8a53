package ru.quavinia.android.ui.menu;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class MenuViewModelFactory implements ViewModelProvider.Factory {

    private final StoryRepository storyRepository;
    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;
    private final FirebaseRemoteConfig remoteConfig;

    public MenuViewModelFactory(StoryRepository storyRepository, SettingsRepository settingsRepository, UserInfoRepository userInfoRepository, FirebaseRemoteConfig remoteConfig) {
        this.storyRepository = storyRepository;
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
        this.remoteConfig = remoteConfig;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MenuViewModel.class)) {
            return (T) new MenuViewModel(storyRepository, settingsRepository, userInfoRepository, remoteConfig);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
