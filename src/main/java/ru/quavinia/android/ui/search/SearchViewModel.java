package ru.quavinia.android.ui.search;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class SearchViewModel extends ViewModel {

    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;

    public SearchViewModel(SettingsRepository settingsRepository, UserInfoRepository userInfoRepository) {
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
    }
}
