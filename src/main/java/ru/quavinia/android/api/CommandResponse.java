/*
 * Response variant whose error payload type is Object, with a factory that fills data, code and
 * error on a new instance.
 */
package ru.quavinia.android.api;

public class CommandResponse<T> extends Response<T, Object> {
    public static <T> CommandResponse<T> create(T data, Integer code, ErrorApi error) {
        CommandResponse<T> response = new CommandResponse<>();
        response.data = data;
        response.code = code;
        response.error = error;

        return response;
    }
}
