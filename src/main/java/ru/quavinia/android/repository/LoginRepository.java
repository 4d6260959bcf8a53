/*
 * Holds one shared instance around the service and passes a login straight to it. The service's
 * LiveData is returned unchanged, with no caching or storage. Later getInstance calls return the
 * first instance and ignore their service argument.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.vo.Login;

public class LoginRepository {

    private static LoginRepository instance;

    private final MyLoveService service;

    private LoginRepository(MyLoveService service) {
        this.service = service;
    }

    public static LoginRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new LoginRepository(service);
        }
        return instance;
    }

    /**
     * GET 1/login. The reply carries either the session or the error with its field details.
     */
    public LiveData<Response<Login, LoginError>> login(String login, String password) {
        return service.login(login, password);
    }
}
