/*
 * Holds one shared instance around the service. The first getInstance call creates it; later calls
 * return it and ignore the service they pass.
 */
package ru.quavinia.android.repository;

import ru.quavinia.android.api.MyLoveService;

public class PaySuperRepository {

    private static PaySuperRepository instance;

    private final MyLoveService service;

    private PaySuperRepository(MyLoveService service) {
        this.service = service;
    }

    public static PaySuperRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new PaySuperRepository(service);
        }
        return instance;
    }
}
