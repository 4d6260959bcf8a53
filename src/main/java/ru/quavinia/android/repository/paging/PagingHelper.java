package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.repository.NetworkState;

/**
 * Loads pages of a list from the server into the database, one list-end load at a time, and
 * remembers a failed load, so refresh() can repeat it.
 */
public class PagingHelper {

    interface Page<T> {
        Call<CommandResponse<T>> call();

        /**
         * Stores the page; runs on the disk executor.
         */
        void save(T data);
    }

    private final Executor diskIO;

    private Runnable failed;

    private boolean running;

    PagingHelper(Executor diskIO) {
        this.diskIO = diskIO;
    }

    /**
     * A load at the end of the list is skipped while another one runs; a refresh always runs.
     */
    <T> void load(Page<T> page, MutableLiveData<NetworkState> state, boolean atEnd) {
        synchronized (this) {
            if (atEnd && running) {
                return;
            }
            running |= atEnd;
        }
        state.postValue(NetworkState.running);
        page.call().enqueue(new Callback<CommandResponse<T>>() {
            @Override
            public void onResponse(Call<CommandResponse<T>> call, Response<CommandResponse<T>> response) {
                CommandResponse<T> body = response.body();
                if (body == null || body.getError() != null || body.getData() == null) {
                    onFailed(body == null || body.getError() == null ? null : body.getError().getMessage());
                    return;
                }
                diskIO.execute(() -> {
                    page.save(body.getData());
                    finish(atEnd, null);
                    state.postValue(NetworkState.success);
                });
            }

            @Override
            public void onFailure(Call<CommandResponse<T>> call, Throwable t) {
                onFailed(t.getMessage());
            }

            private void onFailed(String message) {
                finish(atEnd, () -> load(page, state, atEnd));
                state.postValue(NetworkState.failed(message));
            }
        });
    }

    private synchronized void finish(boolean atEnd, Runnable retry) {
        if (atEnd) {
            running = false;
        }
        failed = retry;
    }

    /**
     * Repeats the load that failed last, if any.
     */
    public void refresh() {
        Runnable retry;
        synchronized (this) {
            retry = failed;
            failed = null;
        }
        if (retry != null) {
            retry.run();
        }
    }
}
