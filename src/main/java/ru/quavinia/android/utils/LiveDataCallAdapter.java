package ru.quavinia.android.utils;

import android.util.Log;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;

/**
 * Turns a Retrofit call into LiveData that delivers one reply (a CommandResponse or another
 * api.Response). responseType is the body type Retrofit converts to.
 */
class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<R>> {

    private Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
        Log.d("LiveDataCallAdapter", "constructor " + responseType);
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<R> adapt(final Call<R> call) {

        return new LiveData<R>() {

            // The call is enqueued only once, on first activation
            private AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                // A Retrofit Call can be executed only once, so this guard keeps later activations
                // from enqueuing it again.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            // An error status has no body: observers get an error response instead
                            postValue(response.body() != null ? response.body()
                                    : (R) CommandResponse.create(null, response.code(), new ErrorApi(response.message(), response.code())));
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable t) {
                            // A network failure still delivers a CommandResponse, with null fields
                            // and an ErrorApi built from (null, -1), so observers receive a value
                            // on failure too.
                            ErrorApi errorApi = new ErrorApi(null, -1);
                            postValue((R) CommandResponse.create(null, null, errorApi));
                            t.printStackTrace();
                        }
                    });
                }
            }
        };
    }
}
