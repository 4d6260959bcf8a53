/*
 * Holds one shared instance around the service. The first getInstance call creates it; every later
 * call returns it and ignores the service argument.
 */
package ru.quavinia.android.repository;

import ru.quavinia.android.api.MyLoveService;

public class FeedbackRepository {

    private static FeedbackRepository instance;

    private final MyLoveService service;

    private FeedbackRepository(MyLoveService service) {
        this.service = service;
    }

    public static FeedbackRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new FeedbackRepository(service);
        }
        return instance;
    }
}
