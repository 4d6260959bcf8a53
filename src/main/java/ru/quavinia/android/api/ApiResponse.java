/*
 * Rx consumer that sends a CommandResponse to onSuccess when its data is non-null, otherwise to
 * onError when an error is present; a response with neither reaches no callback.
 */
package ru.quavinia.android.api;

import io.reactivex.functions.Consumer;

public abstract class ApiResponse<ResultType> implements Consumer<CommandResponse<ResultType>> {

    @Override
    public void accept(CommandResponse<ResultType> response) {
        ResultType result = response.getData();
        ErrorApi<Object> error = response.getError();
        if (result != null) {
            onSuccess(result);
        } else if (error != null) {
            onError(error);
        }
    }

    protected abstract void onError(ErrorApi error);

    protected abstract void onSuccess(ResultType result);
}
