/*
 * Creates NavigationViewModel with the user repository and preferences it was built with. Requests
 * for any other class throw IllegalArgumentException.
 */
package ru.quavinia.android.ui.navigation;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.utils.AppPreferences;

public class NavigationViewModelFactory implements ViewModelProvider.Factory {

    private final UserRepository userRepository;
    private final AppPreferences preferences;

    public NavigationViewModelFactory(UserRepository userRepository, AppPreferences preferences) {
        this.userRepository = userRepository;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also passes for supertypes such as ViewModel, and each of these gets a
        // NavigationViewModel.
        if (modelClass.isAssignableFrom(NavigationViewModel.class)) {
            return (T) new NavigationViewModel(userRepository, preferences);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
