package ru.quavinia.android.service;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

/**
 * Runs the legacy API requests (DataDroid Requests by number, see MyLoveRequestService) in the
 * background and calls the listener back on the main thread.
 */
public class MyLoveRequestManager extends RequestManager {

    private static MyLoveRequestManager instance;

    private MyLoveRequestManager(Context context) {
        super(context, new MyLoveRequestService());
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MyLoveRequestManager(context);
        }
    }

    public static MyLoveRequestManager getInstance(Context context) {
        init(context);
        return instance;
    }

    public static MyLoveRequestManager from(Context context) {
        return getInstance(context);
    }

    /**
     * Runs the requests one after another; the listener hears about each.
     */
    public void executeAll(List<Request> requests, RequestListener listener) {
        for (Request request : requests) {
            execute(request, listener);
        }
    }
}
