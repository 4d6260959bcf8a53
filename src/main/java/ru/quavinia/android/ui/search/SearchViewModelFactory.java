package ru.quavinia.android.ui.search;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class SearchViewModelFactory implements ViewModelProvider.Factory {

    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;

    public SearchViewModelFactory(SettingsRepository settingsRepository, UserInfoRepository userInfoRepository) {
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SearchViewModel.class)) {
            return (T) new SearchViewModel(settingsRepository, userInfoRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
