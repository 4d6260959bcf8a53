package ru.quavinia.android.exceptions;

import java.util.Map;

/**
 * An error the legacy API answered: its code, message and per-field data.
 */
public class APIException extends Exception {

    private final int code;

    private final Map<String, String> data;

    public APIException(int code, String message, Map<String, String> data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getData() {
        return data;
    }
}
