/*
 * Exposes one privacy command through a single shared instance; the service's CommandResponse is
 * wrapped by NetworkResource into the Resource that observers receive.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.Resource;

public class SettingsRepository {

    private static SettingsRepository instance;

    private final MyLoveService service;

    private SettingsRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * The service passed on the first call is kept; arguments of later calls are ignored.
     */
    public static SettingsRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new SettingsRepository(service);
        }
        return instance;
    }

    /**
     * GET 1/settings/privacy#enable-user-in-search: shows the own profile in search again.
     */
    public LiveData<Resource<Object>> enableUserInSearch() {
        // Each call builds a new NetworkResource, so every call returns its own LiveData with no
        // cached result.
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.enableUserInSearch();
            }
        }.asLiveData();
    }
}
