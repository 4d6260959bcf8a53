/*
 * Runs a request that combines a local LiveData source with a server call and publishes Resource
 * states through a single MediatorLiveData. The constructor sets loading and observes loadFromDb
 * once. Depending on shouldFetch it then either keeps showing local data as success or starts
 * fetchFromNetwork. On a good reply saveCallResult runs on the disk executor and a fresh
 * loadFromDb is observed as success; on a failed reply the local data is shown again as an error.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import ru.damochka.android.R;
import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.vo.Resource;

/**
 * A generic class that can provide a resource backed by both the sqlite database and the network.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private final MediatorLiveData<Resource<ResultType>> result;

    private final AppExecutors executors;

    public NetworkBoundResource(AppExecutors executors) {
        this.executors = executors;
        result = new MediatorLiveData<>();
        result.setValue(Resource.loading(null));

        // loadFromDb is called from this constructor, before any subclass field initializers have
        // run, so implementations must not rely on their own fields here. Because setValue and
        // addSource are called directly, the resource has to be built on the main thread.
        LiveData<ResultType> dbSource = loadFromDb();

        result.addSource(dbSource, data -> {
            // Only the first local emission decides; the source is removed so the decision is made
            // once, and is then added again with the chosen handler.
            result.removeSource(dbSource);

            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> setValue(Resource.success(newData)));
            }
        });
    }

    /**
     * Compares references, so only the same Resource object is skipped; an equal but newly built
     * Resource still reaches observers.
     */
    private void setValue(Resource<ResultType> newValue) {
        if (result.getValue() != newValue) {
            result.setValue(newValue);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        // The call is made through switchMap on a trigger, so createCall runs only when the
        // trigger is set at the end of this method, after both sources are attached.
        MutableLiveData<Integer> trigger = new MediatorLiveData<>();
        LiveData<CommandResponse<RequestType>> apiResponse = Transformations.switchMap(trigger, v -> createCall());

        // While the request runs, every local emission is shown as loading, together with that
        // data.
        result.addSource(dbSource, newData -> setValue(Resource.loading(newData)));
        result.addSource(apiResponse, response -> {
            Log.d("NetworkBoundResource", "fetchFromNetwork: " + response);
            result.removeSource(apiResponse);
            result.removeSource(dbSource);

            // A null response or a reply carrying an error counts as failure. Code -1 maps to the
            // network-connection string, any other code keeps the server's message, and a null
            // response gives a null message with code 0.
            if (response == null || response.getError() != null) {
                onFetchFailed();
                result.addSource(dbSource, newData -> {
                    Resource<ResultType> resource = null;
                    if (response != null) {
                        ErrorApi error = response.getError();
                        if (error.getCode() == -1) {
                            resource = Resource.errorResource(R.string.error_network_connection, newData, error.getCode());
                        } else {
                            resource = Resource.error(response.getError().getMessage(), newData, error.getCode());
                        }
                    } else {
                        resource = Resource.error(null, newData, 0);
                    }
                    setValue(resource);
                });

                return;
            }

            // Saving runs on the disk executor. The fresh loadFromDb is then attached on the main
            // thread, since addSource has to be called there.
            executors.diskIO().execute(() -> {
                saveCallResult(processResponse(response));
                executors.mainThread().execute(() ->
                        result.addSource(loadFromDb(), newData -> setValue(Resource.success(newData))));
            });
        });
        trigger.setValue(0);
    }

    protected void onFetchFailed() {
    }

    public final LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    /**
     * By default the reply's data field is passed to saveCallResult; subclasses can override this
     * to reshape it.
     */
    protected RequestType processResponse(CommandResponse<RequestType> response) {
        return response.getData();
    }

    protected abstract void saveCallResult(RequestType item);

    protected abstract boolean shouldFetch(ResultType data);

    protected abstract LiveData<ResultType> loadFromDb();

    protected abstract LiveData<CommandResponse<RequestType>> createCall();
}
