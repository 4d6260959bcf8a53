/*
 * Serves user profile lookups through a single shared instance, wrapping the service's
 * CommandResponse in a Resource by way of NetworkResource. Nothing is stored locally.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.vo.Resource;

public class UserRepository {

    private static UserRepository instance;

    private final MyLoveService service;

    private UserRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * The service passed on the first call is kept; arguments of later calls are ignored.
     */
    public static UserRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new UserRepository(service);
        }
        return instance;
    }

    /**
     * GET 1/user/info for the given login. Network only: every call makes a new request.
     */
    public LiveData<Resource<UserInfoResponse>> getUserInfo(String login) {
        // The login is captured by the anonymous class, so the request always uses the login given
        // to this call.
        return new NetworkResource<UserInfoResponse>() {
            @Override
            protected LiveData<CommandResponse<UserInfoResponse>> createCall() {
                return service.getUserInfo(login);
            }
        }.asLiveData();
    }
}
