package ru.quavinia.android.api;

/**
 * The server's reply envelope: {"data": ..., "error": {...}, "code": ..., "ttl": seconds}.
 */
public class Response<T, E> {

    T data;

    Integer code;

    ErrorApi<E> error;

    Integer ttl;

    public T getData() {
        return data;
    }

    public T getResult() {
        return data;
    }

    public ErrorApi<E> getError() {
        return error;
    }

    public Integer getTtl() {
        return ttl;
    }
}
