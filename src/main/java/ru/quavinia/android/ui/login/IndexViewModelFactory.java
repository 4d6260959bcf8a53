/*
 * Gives the same two repositories to each IndexViewModel it creates; ViewModelProvider calls
 * create only when the owner holds no such view model yet. Any other requested class throws
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.RegistrationRepository;

public class IndexViewModelFactory implements ViewModelProvider.Factory {

    private final RegistrationRepository registrationRepository;
    private final LoginRepository loginRepository;

    public IndexViewModelFactory(RegistrationRepository registrationRepository, LoginRepository loginRepository) {
        this.registrationRepository = registrationRepository;
        this.loginRepository = loginRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as ViewModel, which then gets an
        // IndexViewModel.
        if (modelClass.isAssignableFrom(IndexViewModel.class)) {
            return (T) new IndexViewModel(registrationRepository, loginRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
