/*
 * Lets Retrofit service methods return LiveData. For a LiveData return type whose parameter is a
 * parameterized CommandResponse or api Response, it returns a LiveDataCallAdapter built with that
 * inner type. It returns null for non-LiveData types, so Retrofit tries its other factories. For
 * LiveData of any other type, or of a raw wrapper, it throws IllegalArgumentException.
 */
package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.Response;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    public static CallAdapter.Factory create() {
        return new LiveDataCallAdapterFactory();
    }


    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (CallAdapter.Factory.getRawType(returnType) != LiveData.class) {
            return null;
        }
        // For LiveData<CommandResponse<User>>, the bound is CommandResponse<User>, whose raw class
        // is CommandResponse.
        Type observableType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = CallAdapter.Factory.getRawType(observableType);
        if (rawObservableType == CommandResponse.class) {
            if (observableType instanceof ParameterizedType) {
                // The whole wrapper type, not its inner type, becomes the adapter's responseType,
                // so Retrofit converts the body into the wrapper.
                return new LiveDataCallAdapter(observableType);
            } else {
                throw new IllegalArgumentException("resource must be parameterized");
            }
        }

        // This Response is ru.quavinia.android.api.Response, not retrofit2.Response. Both accepted
        // wrappers get the same adapter, and any other inner type throws.
        if (rawObservableType == Response.class) {
            if (observableType instanceof ParameterizedType) {
                return new LiveDataCallAdapter(observableType);
            } else {
                throw new IllegalArgumentException("resource must be parameterized");
            }
        }
        throw new IllegalArgumentException("type must be a resource");
    }
}
