package ru.quavinia.android.vo;

/**
 * A value with its loading status. An error carries either a message from the server or a string
 * resource (messageId, also readable as messageRes), and the server's error code in error.
 */
public class Resource<T> {

    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;

    public final T data;

    public final String message;

    public final Integer messageId;

    public final Integer messageRes;

    public final Integer error;

    private Resource(Status status, T data, String message, Integer messageId, Integer error) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.messageId = messageId;
        this.messageRes = messageId;
        this.error = error;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, null, null);
    }

    public static <T> Resource<T> error(String message, T data, int code) {
        return new Resource<>(Status.ERROR, data, message, null, code);
    }

    public static <T> Resource<T> errorResource(int messageId, T data, int code) {
        return new Resource<>(Status.ERROR, data, null, messageId, code);
    }
}
