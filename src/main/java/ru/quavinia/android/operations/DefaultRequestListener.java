package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import ru.damochka.android.R;
import ru.quavinia.android.utils.ToastHelper;

/**
 * A legacy request's listener: a finished request reaches onRequestFinished; every failure (the
 * server's error, no connection, an unreadable answer) reaches onRequestError with "error_message",
 * which by default is shown as an error toast. onComplete follows either.
 */
public class DefaultRequestListener implements RequestManager.RequestListener {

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

    @Override
    public void c(Request request, Bundle resultData) {
        onRequestFinished(request, resultData);
        onComplete();
    }

    @Override
    public void a(Request request, Bundle resultData) {
        onRequestError(request, resultData != null ? resultData : new Bundle());
        onComplete();
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        a(request, message(R.string.error_connection_error));
    }

    @Override
    public void onRequestDataError(Request request) {
        a(request, message(R.string.error_connection_error));
    }

    private Bundle message(int messageId) {
        Bundle bundle = new Bundle();
        if (context != null) {
            bundle.putString("error_message", context.getString(messageId));
        }
        return bundle;
    }
}
