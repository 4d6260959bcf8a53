package ru.quavinia.android.ui.menu;

import androidx.lifecycle.ViewModel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class MenuViewModel extends ViewModel {

    private final StoryRepository storyRepository;
    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;
    private final FirebaseRemoteConfig remoteConfig;

    public MenuViewModel(StoryRepository storyRepository, SettingsRepository settingsRepository, UserInfoRepository userInfoRepository, FirebaseRemoteConfig remoteConfig) {
        this.storyRepository = storyRepository;
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
        this.remoteConfig = remoteConfig;
    }
}
