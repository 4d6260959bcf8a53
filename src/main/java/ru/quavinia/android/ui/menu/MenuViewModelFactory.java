package ru.quavinia.android.ui.menu;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class MenuViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public MenuViewModelFactory(StoryRepository storyRepository, SettingsRepository settingsRepository, UserInfoRepository userInfoRepository, FirebaseRemoteConfig remoteConfig) {
    }
}
