// Stand-in for DataDroid's Request (com.foxykeep.datadroid.requestmanager), which no registry here serves.
// A request type plus named parameters; equal when type and parameters are equal.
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
