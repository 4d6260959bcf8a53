package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.NetworkState;

/**
 * A paged list with the state of its loading: retry repeats a failed page load, refresh reloads
 * the list from the server.
 */
public class Listing<T> {

    public final LiveData<PagedList<T>> pagedList;

    public final LiveData<NetworkState> networkState;

    public final Runnable retry;

    public final Runnable refresh;

    public final LiveData<NetworkState> refreshState;

    public Listing(LiveData<PagedList<T>> pagedList, LiveData<NetworkState> networkState, Runnable retry,
                   Runnable refresh, LiveData<NetworkState> refreshState) {
        this.pagedList = pagedList;
        this.networkState = networkState;
        this.retry = retry;
        this.refresh = refresh;
        this.refreshState = refreshState;
    }
}
