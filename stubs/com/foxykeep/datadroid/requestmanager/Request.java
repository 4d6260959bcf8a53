// Stand-in for DataDroid's Request (com.foxykeep.datadroid.requestmanager), which no registry here serves.
// A request type plus named parameters; equal when type and parameters are equal.
// Letter names (g, k, o) are the ones the app calls.
package com.foxykeep.datadroid.requestmanager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    private final int mRequestType;
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public Request(int requestType) {
        mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    /** Same as {@link #getRequestType()}. */
    public int g() {
        return mRequestType;
    }

    public Request put(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    public Request put(String name, boolean value) {
        mParams.put(name, value);
        return this;
    }

    public Request put(String name, int value) {
        mParams.put(name, value);
        return this;
    }

    public Request put(String name, long value) {
        mParams.put(name, value);
        return this;
    }

    /** Same as {@link #put(String, String)}. */
    public Request o(String name, String value) {
        return put(name, value);
    }

    /** Same as {@link #put(String, int)}. */
    public Request k(String name, int value) {
        return put(name, value);
    }

    /** The parameter as text, or null when it was not put (or put as null). */
    public String getString(String name) {
        Object value = mParams.get(name);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Request)) return false;
        Request other = (Request) o;
        return mRequestType == other.mRequestType && mParams.equals(other.mParams);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mParams.hashCode();
    }
}
