package ru.quavinia.android.model.common;

import ru.quavinia.android.api.ErrorApi;

/**
 * A server answer without data: {"success": true} or {"success": false, "error": {...}}.
 */
public class ResultEmpty {

    private boolean success;
    private ErrorApi<Object> error;

    public boolean isSuccess() {
        return success;
    }

    public ErrorApi<Object> getError() {
        return error;
    }
}
