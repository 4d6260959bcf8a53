package ru.quavinia.android.ui.chat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;

/**
 * The contact list of one folder, the folders, and the folder and contact actions. Each action's
 * result arrives through its own state LiveData.
 */
public class ContactsViewModel extends ViewModel {

    /**
     * The id of the last entry of the folder list, which opens the add-folder dialog.
     */
    static final String NEW_FOLDER_ACTION = "new_folder_action";

    private final MessagesRepository repository;

    private final MutableLiveData<Listing<ContactAndLastMessage>> listing = new MutableLiveData<>();
    private final LiveData<PagedList<ContactAndLastMessage>> contacts;
    private final LiveData<NetworkState> loadState;
    private final LiveData<NetworkState> refreshState;

    /**
     * A reset asked for before any folder was loaded applies to the first one.
     */
    private boolean resetPending;

    private final MutableLiveData<Boolean> foldersTrigger = new MutableLiveData<>();
    private final LiveData<Resource<List<Folder>>> folders;

    private final MutableLiveData<Folder> renameTrigger = new MutableLiveData<>();
    private final LiveData<Resource<Folder>> folderState;

    private final MutableLiveData<Object[]> moveTrigger = new MutableLiveData<>();
    private final LiveData<Resource<Contact>> moveState;

    private final MutableLiveData<String> addFolderTrigger = new MutableLiveData<>();
    private final LiveData<Resource<Folder>> addFolderState;

    private final MutableLiveData<Object[]> deleteTrigger = new MutableLiveData<>();
    private final LiveData<Resource<Object>> deleteState;

    private final MutableLiveData<Boolean> clearFolderTrigger = new MutableLiveData<>();
    private final LiveData<Resource<Object>> clearFolderState;

    public ContactsViewModel(MessagesRepository repository) {
        this.repository = repository;

        contacts = Transformations.switchMap(listing, l -> l.pagedList);
        loadState = Transformations.switchMap(listing, l -> l.networkState);
        refreshState = Transformations.switchMap(listing, l -> l.refreshState);

        folders = Transformations.map(Transformations.switchMap(foldersTrigger, v -> repository.getFolders()), resource -> {
            if (resource == null || resource.data == null) {
                return resource;
            }
            if (resource.data.isEmpty()) {
                // No folders yet: alone in the list, the add entry would be selected and open its dialog.
                return null;
            }
            List<Folder> withAction = new ArrayList<>(resource.data);
            withAction.add(new Folder(NEW_FOLDER_ACTION, null, 0, 0));
            switch (resource.status) {
                case SUCCESS:
                    return Resource.success(withAction);
                case LOADING:
                    return Resource.loading(withAction);
                default:
                    return resource.messageId != null
                            ? Resource.errorResource(resource.messageId, withAction, resource.error)
                            : Resource.error(resource.message, withAction, resource.error);
            }
        });

        folderState = Transformations.switchMap(renameTrigger, folder -> repository.renameFolder(folder.getId(), folder.getName()));
        moveState = Transformations.switchMap(moveTrigger,
                args -> repository.moveContact((Contact) args[0], (String) args[1], (String) args[2]));
        addFolderState = Transformations.switchMap(addFolderTrigger, repository::addFolder);
        deleteState = Transformations.switchMap(deleteTrigger,
                args -> repository.deleteFolder((String) args[0], (Boolean) args[1]));
        clearFolderState = Transformations.switchMap(clearFolderTrigger, v -> repository.emptyTrash());
        // The folders load with the screen; loadFolders reloads them.
        loadFolders();
    }

    public LiveData<PagedList<ContactAndLastMessage>> getContacts() {
        return contacts;
    }

    public LiveData<NetworkState> getLoadState() {
        return loadState;
    }

    public LiveData<NetworkState> getRefreshState() {
        return refreshState;
    }

    /**
     * Shows the contacts of the folder: the stored ones, with pages loaded from the server as the
     * list reaches its end.
     */
    public void loadContacts(String folderId) {
        Listing<ContactAndLastMessage> folderListing = repository.getContacts(folderId);
        listing.setValue(folderListing);
        if (resetPending) {
            resetPending = false;
            folderListing.refresh.run();
        }
    }

    /**
     * Reloads the shown folder's contacts from the server.
     */
    public void resetContacts() {
        Listing<ContactAndLastMessage> current = listing.getValue();
        if (current == null) {
            resetPending = true;
        } else {
            current.refresh.run();
        }
    }

    public void retry() {
        Listing<ContactAndLastMessage> current = listing.getValue();
        if (current != null) {
            current.retry.run();
        }
    }

    /**
     * The folders with their unread counts, and last the entry that adds a folder.
     */
    public LiveData<Resource<List<Folder>>> getFolders() {
        return folders;
    }

    public void loadFolders() {
        foldersTrigger.setValue(true);
    }

    public LiveData<Resource<Folder>> getFolderState() {
        return folderState;
    }

    /**
     * Gives the folder its (already set) new name on the server.
     */
    public void renameFolder(Folder folder) {
        renameTrigger.setValue(folder);
    }

    public LiveData<Resource<Contact>> getMoveState() {
        return moveState;
    }

    public void moveContact(Contact contact, String fromFolder, String toFolder) {
        moveTrigger.setValue(new Object[]{contact, fromFolder, toFolder});
    }

    public LiveData<Resource<Folder>> getAddFolderState() {
        return addFolderState;
    }

    public void addFolder(String name) {
        addFolderTrigger.setValue(name);
    }

    public LiveData<Resource<Object>> getDeleteState() {
        return deleteState;
    }

    /**
     * Deletes the folder; checked keeps its contacts (the server's fate_users flag).
     */
    public void deleteFolder(String folderId, boolean checked) {
        deleteTrigger.setValue(new Object[]{folderId, checked});
    }

    public LiveData<Resource<Object>> getClearFolderState() {
        return clearFolderState;
    }

    /**
     * Empties the trash.
     */
    public void clearFolder() {
        clearFolderTrigger.setValue(true);
    }
}
