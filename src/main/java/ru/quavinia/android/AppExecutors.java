/*
 * Holds one lazily created, process-wide set of three executors. diskIO runs tasks one at a time,
 * in the order they were submitted, on a single thread. networkIO runs up to three tasks at once.
 * mainThread posts each task to the main looper, so it can be called from any thread.
 */
package ru.quavinia.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one thread for database writes, a small pool for network calls and the
 * main thread.
 */
public class AppExecutors {

    private static AppExecutors instance;

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    private final Executor networkIO = Executors.newFixedThreadPool(3);

    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * Synchronized so that two threads calling this at the same time cannot build two instances,
     * each with its own thread pools.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
