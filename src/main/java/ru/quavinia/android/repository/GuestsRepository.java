/*
 * Holds one shared instance around the service, the database and the executors. Only the first
 * getInstance call's arguments are used to build it. Every later call returns that instance and
 * discards whatever service, database or executors it passes.
 */
package ru.quavinia.android.repository;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;

public class GuestsRepository {

    private static GuestsRepository instance;

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private final AppExecutors executors;

    private GuestsRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    public static GuestsRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new GuestsRepository(service, database, executors);
        }
        return instance;
    }
}
