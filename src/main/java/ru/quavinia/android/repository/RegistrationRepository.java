/*
 * Gives quick registration a single shared entry point that passes the request straight to the
 * service and returns the service's LiveData reply unchanged, with no caching or state of its own.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.vo.Registration;

public class RegistrationRepository {

    private static RegistrationRepository instance;

    private final MyLoveService service;

    private RegistrationRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * The service passed on the first call is kept; arguments of later calls are ignored.
     */
    public static RegistrationRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new RegistrationRepository(service);
        }
        return instance;
    }

    /**
     * GET 1/registration#quick. The reply carries either the new session or the error with its
     * field details.
     */
    public LiveData<Response<Registration, RegistrationError>> quickRegistration(String email, String name, String pid) {
        return service.quickRegistration(email, name, pid);
    }
}
