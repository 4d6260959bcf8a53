package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.NetworkState;

/**
 * A Listing with one more value the server sends along with the list.
 */
public class ListingExtra<T, E> extends Listing<T> {

    public final LiveData<E> extra;

    public ListingExtra(LiveData<PagedList<T>> pagedList, LiveData<NetworkState> networkState, Runnable retry,
                        Runnable refresh, LiveData<NetworkState> refreshState, LiveData<E> extra) {
        super(pagedList, networkState, retry, refresh, refreshState);
        this.extra = extra;
    }
}
