package ru.quavinia.android.utils;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

public final class SpinnerHelper {

    public interface Matcher<T> {
        boolean matches(T item);
    }

    private SpinnerHelper() {
    }

    /** Selects the first item equal to value; the selection stays when none is. */
    public static <T> void selectValue(Spinner spinner, ArrayAdapter<T> adapter, T value) {
        selectMatching(spinner, adapter, item -> item == null ? value == null : item.equals(value));
    }

    /** Selects the first item the matcher accepts; the selection stays when none does. */
    public static <T> void selectMatching(Spinner spinner, ArrayAdapter<T> adapter, Matcher<T> matcher) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (matcher.matches(adapter.getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
