package ru.quavinia.android.api;

/**
 * An error from the server ({"code", "message", "details"}). Code -1 means the request did not
 * reach the server.
 */
public class ErrorApi<E> {

    private String message;

    private int code;

    private E details;

    public ErrorApi(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public E getDetails() {
        return details;
    }
}
