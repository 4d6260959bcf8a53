/*
 * Lazily created singleton that hands out RxJava schedulers. io returns the shared RxJava io
 * scheduler and mainThread returns the Android main-thread scheduler; the instance itself holds no
 * state.
 */
package ru.quavinia.android;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava schedulers for background work and for the main thread.
 */
public class AppSchedulers {

    private static AppSchedulers instance;

    public static synchronized AppSchedulers getInstance() {
        if (instance == null) {
            instance = new AppSchedulers();
        }
        return instance;
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
