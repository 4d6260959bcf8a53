/*
 * Holds one shared instance around the service. The first getInstance call creates it; later calls
 * return it and ignore the service they pass.
 */
package ru.quavinia.android.repository;

import ru.quavinia.android.api.MyLoveService;

public class CometRepository {

    private static CometRepository instance;

    private final MyLoveService service;

    private CometRepository(MyLoveService service) {
        this.service = service;
    }

    public static CometRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new CometRepository(service);
        }
        return instance;
    }
}
