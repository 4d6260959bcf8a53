package ru.quavinia.android.ui.login;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.UtilRepository;

public class ConfirmationFormViewModel extends ViewModel {

    private final Context context;
    private final InfoGeoRepository infoGeoRepository;
    private final RegistrationRepository registrationRepository;
    private final UtilRepository utilRepository;

    public ConfirmationFormViewModel(Context context, InfoGeoRepository infoGeoRepository, RegistrationRepository registrationRepository, UtilRepository utilRepository) {
        this.context = context;
        this.infoGeoRepository = infoGeoRepository;
        this.registrationRepository = registrationRepository;
        this.utilRepository = utilRepository;
    }
}
