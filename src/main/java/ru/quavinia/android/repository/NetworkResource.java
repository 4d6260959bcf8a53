/*
 * Wraps a server call that has no local cache and maps each reply to a Resource. Code -1 becomes
 * the network-connection string, any other error keeps the server's message and code, and a reply
 * without an error becomes success with its data. createCall is called from the constructor, so
 * subclasses must not depend on their own fields inside it.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import ru.damochka.android.R;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.vo.Resource;

abstract class NetworkResource<RequestType> {

    private final LiveData<Resource<RequestType>> result;

    public NetworkResource() {
        result = Transformations.map(createCall(), response -> {
            // A null response (an HTTP error) is an error with no message and code 0.
            if (response == null) {
                return Resource.error(null, null, 0);
            }

            ErrorApi error = response.getError();
            if (error != null) {
                if (error.getCode() == -1) {
                    return Resource.errorResource(R.string.error_network_connection, null, error.getCode());
                } else {
                    return Resource.error(error.getMessage(), null, error.getCode());
                }
            } else {
                return Resource.success(response.getData());
            }
        });
    }

    public LiveData<Resource<RequestType>> asLiveData() {
        return result;
    }

    protected abstract LiveData<CommandResponse<RequestType>> createCall();
}
