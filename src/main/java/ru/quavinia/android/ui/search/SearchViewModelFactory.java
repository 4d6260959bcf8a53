package ru.quavinia.android.ui.search;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.UserInfoRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class SearchViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public SearchViewModelFactory(SettingsRepository settingsRepository, UserInfoRepository userInfoRepository) {
    }
}
