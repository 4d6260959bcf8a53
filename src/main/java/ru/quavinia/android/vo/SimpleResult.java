package ru.quavinia.android.vo;

/**
 * A reply that only says whether the request did its work.
 */
public class SimpleResult {

    private boolean result;

    public boolean getResult() {
        return result;
    }
}
