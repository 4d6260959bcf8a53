/*
 * Gives access to payment data: a boolean flag read from Firebase remote config, and the sympathy
 * price fetched from the server through NetworkResource with no local cache.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.Resource;

public class PayRepository {

    private static PayRepository instance;

    private MyLoveService service;

    private FirebaseRemoteConfig remoteConfig;

    private PayRepository(MyLoveService service, FirebaseRemoteConfig remoteConfig) {
        this.service = service;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Lazy singleton: the service and config of the first call are kept.
     */
    public static PayRepository getInstance(MyLoveService service, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new PayRepository(service, remoteConfig);
        }
        return instance;
    }

    /**
     * Reads the remote config key "ab_test_short_price"; Firebase returns false when the key has
     * no value.
     */
    public boolean isShortPriceTest() {
        return remoteConfig.getBoolean("ab_test_short_price");
    }

    /**
     * Each call makes a new server request and maps its reply to a Resource.
     */
    public LiveData<Resource<PaySympathy>> getSympathyPrice() {
        return new NetworkResource<PaySympathy>() {
            @Override
            protected LiveData<CommandResponse<PaySympathy>> createCall() {
                return service.getPaySympathy();
            }
        }.asLiveData();
    }
}
