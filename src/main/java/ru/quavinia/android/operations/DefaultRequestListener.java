package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.HashMap;
import java.util.Map;

import ru.damochka.android.R;
import ru.quavinia.android.utils.ToastHelper;

/**
 * A legacy request's listener: a finished request reaches onRequestFinished; every failure (the
 * server's error, no connection, an unreadable answer) reaches onRequestError with "error_message",
 * which by default is shown as an error toast. onComplete follows either.
 */
public class DefaultRequestListener implements RequestManager.RequestListener {

    /** The error code of an answer that needs more data from the user ("error_data"). */
    static final int MORE_DATA_REQUIRED = 30;

    protected final Context context;
    private final boolean showError;

    public DefaultRequestListener(Context context) {
        this(context, true);
    }

    /**
     * @param showError whether a failure is shown to the user
     */
    public DefaultRequestListener(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    public void onRequestFinished(Request request, Bundle resultData) {
    }

    public void onRequestError(Request request, Bundle resultData) {
        if (showError && context != null) {
            ToastHelper.showError(context, resultData.getString("error_message"));
        }
    }

    public void onComplete() {
    }

    /** No connection, or an unreadable answer; onRequestError follows. */
    public void onConnectionError() {
    }

    /** The server goes on only with more data; params are what it sent ("uinfo", "email", "login", "logins"). */
    public void onAdditionalDataRequired(Map<String, Object> params) {
    }

    @Override
    public void c(Request request, Bundle resultData) {
        onRequestFinished(request, resultData);
        onComplete();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        Bundle data = resultData != null ? resultData.getBundle("error_data") : null;
        if (data != null && resultData.getInt("error_code") == MORE_DATA_REQUIRED) {
            Map<String, Object> params = new HashMap<>();
            for (String key : data.keySet()) {
                params.put(key, data.get(key));
            }
            onAdditionalDataRequired(params);
        } else {
            onRequestError(request, resultData != null ? resultData : new Bundle());
        }
        onComplete();
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        onConnectionError();
        onRequestError(request, message(R.string.error_connection_error));
        onComplete();
    }

    @Override
    public void onRequestDataError(Request request) {
        onConnectionError();
        onRequestError(request, message(R.string.error_connection_error));
        onComplete();
    }

    private Bundle message(int messageId) {
        Bundle bundle = new Bundle();
        if (context != null) {
            bundle.putString("error_message", context.getString(messageId));
        }
        return bundle;
    }
}
