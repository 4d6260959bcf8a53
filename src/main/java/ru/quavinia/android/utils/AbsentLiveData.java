package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

/**
 * A LiveData that holds null from the start, so an observer gets one null value.
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData() {
        super(null);
    }

    public static <T> LiveData<T> absent() {
        return new AbsentLiveData<>();
    }
}
