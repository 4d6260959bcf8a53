/*
 * Each boundary hook builds a Page for the PagingHelper, using the oldest shown message's date as
 * the cursor, or no cursor for the newest page. Saving runs on the disk executor: it tags each
 * message with this contact and inserts it, then either marks the history as complete, when an
 * older page comes back empty, or posts the incompatibility pair, when the newest page is loaded.
 */
package ru.quavinia.android.repository.paging;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;

import retrofit2.Call;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Messages;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.ServerTime;

/**
 * Loads a chat's messages from the server (1/messages/chat, newest first) when the cached chat is
 * empty or scrolled back to its oldest message. refresh loads the newest page again. The refresh
 * state says why the contact can't be written to (reason, filter), or holds nulls.
 */
public class MessagesBoundaryCallback extends PagedList.BoundaryCallback<Message> {

    private final String contact;

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private final PagingHelper helper;

    private final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();

    private final MutableLiveData<Pair<String, String>> refreshState = new MutableLiveData<>();

    /**
     * Becomes true when a load past the oldest message returns no messages; after that, scrolling
     * to the end starts no more requests.
     */
    private volatile boolean oldestLoaded;

    public MessagesBoundaryCallback(String contact, MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.contact = contact;
        this.service = service;
        this.database = database;
        this.helper = new PagingHelper(executors.diskIO());
    }

    private PagingHelper.Page<Messages> page(Message oldest) {
        return new PagingHelper.Page<Messages>() {
            @Override
            public Call<CommandResponse<Messages>> call() {
                // A null oldest sends no date bound and gets the newest page; otherwise the oldest
                // message's date is sent as a ServerTime bound.
                return service.getMessages(contact, null, oldest == null ? null : new ServerTime(oldest.getDate()), null);
            }

            @Override
            public void save(Messages data) {
                // The reply's messages carry no contact, so each one is tagged before it is
                // inserted, which files it under this chat.
                for (Message message : data.getMessages()) {
                    message.setContact(contact);
                }
                database.messageDao().insertMessages(data.getMessages());
                // Only a load with a cursor can reach the start of the history. For example, if
                // the page before the oldest message returns an empty list, oldestLoaded becomes
                // true.
                if (oldest != null) {
                    oldestLoaded = data.getMessages().isEmpty();
                } else {
                    // postValue is used because save runs on the disk executor; the reason and
                    // filter may both be null.
                    refreshState.postValue(new Pair<>(data.getIncompatibleReason(), data.getIncompatibleFilter()));
                }
            }
        };
    }

    @Override
    public void onZeroItemsLoaded() {
        helper.load(page(null), networkState, true);
    }

    @Override
    public void onItemAtEndLoaded(Message itemAtEnd) {
        // A message without a date cannot serve as the cursor, so no load is started for it.
        if (!oldestLoaded && itemAtEnd.hasDate()) {
            helper.load(page(itemAtEnd), networkState, true);
        }
    }

    public LiveData<NetworkState> refresh(String contact) {
        MutableLiveData<NetworkState> state = new MutableLiveData<>();
        // atEnd is false, so this reload is not blocked by a running end load and reports to a new
        // LiveData.
        helper.load(page(null), state, false);
        return state;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public PagingHelper getHelper() {
        return helper;
    }

    /**
     * Updated only when the newest page is saved, whether through onZeroItemsLoaded or refresh.
     */
    public LiveData<Pair<String, String>> getRefreshState() {
        return refreshState;
    }
}
