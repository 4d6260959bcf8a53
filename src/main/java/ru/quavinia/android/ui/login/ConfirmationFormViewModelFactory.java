package ru.quavinia.android.ui.login;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.UtilRepository;

public class ConfirmationFormViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;
    private final InfoGeoRepository infoGeoRepository;
    private final RegistrationRepository registrationRepository;
    private final UtilRepository utilRepository;

    public ConfirmationFormViewModelFactory(Context context, InfoGeoRepository infoGeoRepository, RegistrationRepository registrationRepository, UtilRepository utilRepository) {
        this.context = context;
        this.infoGeoRepository = infoGeoRepository;
        this.registrationRepository = registrationRepository;
        this.utilRepository = utilRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ConfirmationFormViewModel.class)) {
            return (T) new ConfirmationFormViewModel(context, infoGeoRepository, registrationRepository, utilRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
