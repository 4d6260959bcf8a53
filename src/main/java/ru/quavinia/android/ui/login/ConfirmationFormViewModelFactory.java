package ru.quavinia.android.ui.login;

import android.content.Context;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.UtilRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class ConfirmationFormViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public ConfirmationFormViewModelFactory(Context context, InfoGeoRepository infoGeoRepository, RegistrationRepository registrationRepository, UtilRepository utilRepository) {
    }
}
