/*
 * The PagedList calls the boundary hooks, and each hook builds a Page that the PagingHelper sends
 * and then saves on the disk executor. Saving updates nextPage and lastPageLoaded, which decide
 * what the next end load asks for. Both fields are written on the disk executor and read on the
 * thread that runs the hooks, so they are volatile.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;

import retrofit2.Call;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Contacts;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.ContactAndLastMessage;

/**
 * Loads a folder's contacts from the server (1/messages/contact-list2, 50 a page) when the cached
 * list is empty or scrolled to its end. refresh replaces the cached folder with its first page.
 */
public class ContactsBoundaryCallback extends PagedList.BoundaryCallback<ContactAndLastMessage> {

    private static final int PAGE_SIZE = 50;

    private final String folder;

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private final PagingHelper helper;

    private final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();

    /**
     * The server's token of the next page; null when the last page is loaded.
     */
    private volatile String nextPage;

    /**
     * Set when a reply has no psNext; while true, end-of-list loads are not started.
     */
    private volatile boolean lastPageLoaded;

    public ContactsBoundaryCallback(String folder, MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.folder = folder;
        this.service = service;
        this.database = database;
        this.helper = new PagingHelper(executors.diskIO());
    }

    /**
     * A null token asks for the first page. With replace set, the folder is cleared and refilled
     * in one transaction, so observers never see it emptied between the two steps.
     */
    private PagingHelper.Page<Contacts> page(String token, boolean replace) {
        return new PagingHelper.Page<Contacts>() {
            @Override
            public Call<CommandResponse<Contacts>> call() {
                // The chat filter is read when the request is made, so a repeated load uses the
                // current filter.
                return service.getContacts(folder, token, PAGE_SIZE, AppPreferences.getInstance().getChatFilter());
            }

            @Override
            public void save(Contacts data) {
                database.runInTransaction(() -> {
                    if (replace) {
                        database.contactDao().clearFolder(folder);
                    }
                    database.contactDao().saveContacts(data.getContacts(), folder);
                });
                // Set only after the contacts are stored. A null psNext marks the last page.
                nextPage = data.getPsNext();
                lastPageLoaded = data.getPsNext() == null;
            }
        };
    }

    @Override
    public void onZeroItemsLoaded() {
        // With atEnd set, the load is skipped while another end load runs, and its progress goes
        // to networkState.
        helper.load(page(null, false), networkState, true);
    }

    @Override
    public void onItemAtEndLoaded(ContactAndLastMessage itemAtEnd) {
        // Before any page is saved, nextPage is still null, so an end load here asks for the first
        // page without clearing the folder.
        if (!lastPageLoaded) {
            helper.load(page(nextPage, false), networkState, true);
        }
    }

    public LiveData<NetworkState> refresh(String folder) {
        MutableLiveData<NetworkState> refreshState = new MutableLiveData<>();
        // With atEnd false, the load runs even while an end load is in progress, and its progress
        // goes to a new LiveData instead of networkState.
        helper.load(page(null, true), refreshState, false);
        return refreshState;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    /**
     * Callers use the helper's refresh to repeat the load that failed last.
     */
    public PagingHelper getHelper() {
        return helper;
    }
}
