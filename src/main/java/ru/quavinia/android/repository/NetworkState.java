/*
 * Describes the state of a paged load as running, success or failed. Running and success are two
 * shared constants, while failed builds a new instance on each call.
 */
package ru.quavinia.android.repository;

public class NetworkState {

    public static final NetworkState running = new NetworkState(Status.RUNNING, null);
    public static final NetworkState success = new NetworkState(Status.SUCCESS, null);

    public static NetworkState failed(String msg) {
        return new NetworkState(Status.FAILED, msg);
    }

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    private final Status status;

    public NetworkState(Status status, String msg) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
