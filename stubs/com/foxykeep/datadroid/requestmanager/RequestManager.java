// Stand-in for DataDroid's RequestManager (com.foxykeep.datadroid.requestmanager), which no registry here serves.
// Runs each request's operation on a background thread and calls the listener back on the main thread.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.service.RequestService;

import java.util.EventListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestManager {

    public interface RequestListener extends EventListener {

        /**
         * The request finished; resultData is what its operation returned (onRequestFinished; the app
         * calls it c, as DefaultRequestListener keeps onRequestFinished for the hook that c calls).
         */
        void c(Request request, Bundle resultData);

        /** The connection failed; statusCode is -1 when no HTTP status is known. */
        void onRequestConnectionError(Request request, int statusCode);

        /** The answer could not be read. */
        void onRequestDataError(Request request);

        /** The operation reported its own error; resultData comes from the service. */
        void onRequestCustomError(Request request, Bundle resultData);
    }

    private static final String TAG = "RequestManager";

    private final Context mContext;
    private final RequestService mService;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    protected RequestManager(Context context, RequestService service) {
        mContext = context.getApplicationContext();
        mService = service;
    }

    public void execute(final Request request, final RequestListener listener) {
        if (request == null) {
            throw new IllegalArgumentException("Request cannot be null.");
        }
        mExecutor.execute(() -> {
            Runnable callback;
            try {
                Bundle result = mService.getOperationForType(request.getRequestType()).execute(mContext, request);
                callback = () -> listener.c(request, result);
            } catch (ConnectionException e) {
                Log.w(TAG, "connection error, request " + request.getRequestType(), e);
                callback = () -> listener.onRequestConnectionError(request, -1);
            } catch (DataException | RuntimeException e) {
                Log.w(TAG, "data error, request " + request.getRequestType(), e);
                callback = () -> listener.onRequestDataError(request);
            } catch (CustomRequestException e) {
                Bundle data = mService.onCustomRequestException(request, e);
                callback = () -> listener.onRequestCustomError(request, data);
            }
            if (listener != null) {
                mMainHandler.post(callback);
            }
        });
    }
}
