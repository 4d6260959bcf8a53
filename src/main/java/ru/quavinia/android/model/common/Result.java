package ru.quavinia.android.model.common;

/**
 * A server answer with data: {"success": true, "data": ...}.
 */
public class Result<T> extends ResultEmpty {

    private T data;

    public T getData() {
        return data;
    }
}
