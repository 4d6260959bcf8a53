/*
 * Keeps the service and the database together in one shared instance that is created on the first
 * request.
 */
package ru.quavinia.android.repository;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;

public class UserInfoRepository {

    private static UserInfoRepository instance;

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private UserInfoRepository(MyLoveService service, MyLoveDatabase database) {
        this.service = service;
        this.database = database;
    }

    /**
     * The arguments of the first call are kept; later ones are ignored.
     */
    public static UserInfoRepository getInstance(MyLoveService service, MyLoveDatabase database) {
        if (instance == null) {
            instance = new UserInfoRepository(service, database);
        }
        return instance;
    }
}
