/*
 * Serves message and contact lists and carries out mailbox actions by combining the local
 * database, the remote service and the app's executors. Paged lists are read from database
 * factories, and boundary callbacks fetch more pages from the server when the local rows run out;
 * they also expose load states and retry and refresh actions. Server commands go through
 * NetworkBoundResource or NetworkResource, whose saveCallResult hooks write the reply into the
 * database on the disk executor. Purely local changes to unread counts, folders and last messages
 * are posted to the disk executor, most inside a transaction so related rows change together.
 */
package ru.quavinia.android.repository;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.ContactInfo;
import ru.quavinia.android.api.vo.FoldersMessagesCount;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.paging.ContactsBoundaryCallback;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.ListingExtra;
import ru.quavinia.android.repository.paging.MessagesBoundaryCallback;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.Resource;

public class MessagesRepository {

    private static MessagesRepository instance;
    MyLoveDatabase database;
    AppExecutors executors;
    private MyLoveService service;

    public MessagesRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    /**
     * Lazy singleton: the first call's service, database and executors are kept, and the arguments
     * of later calls are ignored.
     */
    public static MessagesRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new MessagesRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * Builds a paged message list for one contact. Pages of 20 rows are read from the local table,
     * and the boundary callback loads more from the server when the list reaches its end. When
     * important is true a refresh starts at once, before anyone observes the list. The listing
     * holds the paged data, the callback's network state, a retry action, a refresh action and two
     * refresh-state streams.
     */
    public ListingExtra<Message, Pair<String, String>> getMessages(String contact, Boolean important) {
        DataSource.Factory<Integer, Message> factory = database.messageDao().getMessagesFactory(contact);
        MessagesBoundaryCallback boundaryCallback = new MessagesBoundaryCallback(contact, service, database, executors);

        if (important) {
            boundaryCallback.refresh(contact);
        }

        // Each setValue on this trigger makes switchMap call refresh again and switches
        // refreshState to the state LiveData of that new refresh. The value itself is ignored, so
        // null is set, and as with any LiveData setValue it must be called on the main thread.
        MutableLiveData<String> refreshTrigger = new MutableLiveData<>();
        LiveData<NetworkState> refreshState = Transformations.switchMap(refreshTrigger, input -> {
            return boundaryCallback.refresh(contact);
        });

        LivePagedListBuilder<Integer, Message> builder = new LivePagedListBuilder<>(factory, 20);

        builder.setBoundaryCallback(boundaryCallback);
        LiveData<PagedList<Message>> data = builder.build();

        return new ListingExtra<>(
                data,
                boundaryCallback.getNetworkState(),
                () -> {
                    // Retry action: waits two seconds on the network executor, not the caller's
                    // thread, and then calls refresh on the callback's helper.
                    executors.networkIO().execute(() -> {
                        try {
                            Thread.sleep(2000);
                            boundaryCallback.getHelper().refresh();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                },
                () -> refreshTrigger.setValue(null),
                refreshState,
                boundaryCallback.getRefreshState()
        );
    }

    /**
     * Sets the contact's unread count to count and moves both folder counts by the same change.
     * Both changes run in one transaction, so they land together.
     */
    public void adjustUnreadCount(String contactId, String folderId, int count) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            Contact contact = database.contactDao().getContact(contactId);
            // Example: a stored count of 3 with count 5 gives change 2, and count 1 gives -2. A
            // missing contact or a null stored count gives 0, so the folder counts stay as they
            // are while the new count is still written.
            int change = contact == null || contact.getUnreadCount() == null ? 0 : count - contact.getUnreadCount();
            database.contactDao().setUnreadCount(contactId, count);
            database.folderDao().updateCounts(folderId, change, change);
        }));
    }

    /**
     * Marks the contact read and lowers only the folder's first count by unreadCount; the second
     * count passed is 0, so it does not change. unreadCount must not be null, since it is unboxed
     * when negated.
     */
    public void clearContactUnread(String folder, String contactId, Integer unreadCount) {
        executors.diskIO().execute(() -> {
            database.runInTransaction(() -> {
                database.contactDao().markRead(contactId);
                database.folderDao().updateCounts(folder, -unreadCount, 0);
            });
        });
    }

    /**
     * Moves one contact to newFolder on the server and then rewrites the local folder data.
     * shouldFetch always returns true, so the call is always made. The result observes the
     * contact's row, so after a move it holds the row as stored, or null if the row was deleted.
     */
    public LiveData<Resource<Contact>> moveContact(Contact contact, String oldFolder, String newFolder) {
        return new NetworkBoundResource<Contact, Object>(executors) {
            @Override
            protected LiveData<Contact> loadFromDb() {
                return database.contactDao().observeContact(contact.getId());
            }

            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.moveContacts(newFolder, Collections.singletonList(contact.getId()));
            }

            @Override
            protected void saveCallResult(Object item) {
                database.runInTransaction(() -> {
                    // The local row is deleted and newFolder's cached list and its sync mark are
                    // dropped, so the list loads again from the server, whenever the contact
                    // leaves a folder other than inbox or goes to black or trash. Only a move out
                    // of inbox into another folder is patched in place. Example: inbox to a user
                    // folder takes the else branch, and trash to inbox takes this one.
                    if (!"inbox".equals(oldFolder) || "black".equals(newFolder) || "trash".equals(newFolder)) {
                        database.contactDao().deleteContact(contact.getId());
                        database.contactDao().clearFolder(newFolder);
                        database.syncDao().clearUpdated(Contact.class.getName(), newFolder);

                        // When the contact leaves black or trash for a folder other than inbox,
                        // the inbox list is dropped as well. Example: black to trash clears both
                        // trash and inbox.
                        if (!"inbox".equals(newFolder)) {
                            if ("black".equals(oldFolder) || "trash".equals(oldFolder)) {
                                database.contactDao().clearFolder("inbox");
                                database.syncDao().clearUpdated(Contact.class.getName(), "inbox");
                            }
                        }
                    } else {
                        // Adds the link to the new folder and then sets it as the contact's
                        // current folder.
                        database.contactDao().addToFolder(contact.getId(), newFolder);
                        database.contactDao().setFolder(contact.getId(), newFolder);
                    }
                });
            }

            @Override
            protected boolean shouldFetch(Contact data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * Applies a pushed message to the local contact list. A known contact is moved to the
     * message's folder and gets one more unread message, and both folder counts rise by one. An
     * unknown contact is first fetched from the server and inserted, with the same rise in the
     * folder counts.
     */
    public void handleIncomingMessage(CometMessage message) {
        executors.diskIO().execute(() -> {
            database.runInTransaction(() -> {
                Contact contact = database.contactDao().getContact(message.getContactId());

                if (contact == null) {
                    try {
                        // The lookup is handed to the network executor and its reply arrives
                        // through an enqueued callback. The outer transaction therefore ends
                        // before the contact is stored, and the insert later runs in its own
                        // transaction on the disk executor.
                        executors.networkIO().execute(() -> {
                            service.getContactInfo(message.getContactId()).enqueue(new Callback<CommandResponse<ContactInfo>>() {
                                @Override
                                public void onResponse(Call<CommandResponse<ContactInfo>> call, Response<CommandResponse<ContactInfo>> response) {
                                    // An unsuccessful response, a null body or null data leaves
                                    // the database unchanged, and onFailure does nothing either,
                                    // so in those cases the message is not shown locally.
                                    if (response.isSuccessful()) {
                                        CommandResponse<ContactInfo> data = response.body();
                                        if (data == null) {
                                            return;
                                        }

                                        ContactInfo contactInfo = data.getData();
                                        if (contactInfo == null) {
                                            return;
                                        }

                                        Contact contact = contactInfo.getContact();
                                        executors.diskIO().execute(() -> {
                                            database.runInTransaction(() -> {
                                                // Links the contact to the folder, stores it and
                                                // raises both folder counts by one, as the branch
                                                // for a known contact does.
                                                database.contactDao().insertFolder(new FoldersContacts(message.getFolder(), message.getContactId()));
                                                database.contactDao().insertContact(contact);
                                                database.folderDao().updateCounts(message.getFolder(), 1, 1);
                                            });
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Call<CommandResponse<ContactInfo>> call, Throwable t) {

                                }
                            });
                        });
                    } catch (Exception e) {
                        // Only exceptions thrown while handing the task to the network executor
                        // are logged here; the asynchronous callback runs later, outside this try
                        // block.
                        Crashlytics.logException(e);
                    }

                } else {
                    // Nested inside the outer transaction, so the lookup above and these writes
                    // commit together.
                    database.runInTransaction(() -> {
                        database.contactDao().setFolder(message.getContactId(), message.getFolder());
                        contact.setFolder(message.getFolder());
                        // Adds one unread message per call; a null count counts as none.
                        contact.setUnreadCount((contact.getUnreadCount() == null ? 0 : contact.getUnreadCount()) + 1);
                        contact.setLastFolder(message.getFolder());
                        // The whole modified entity is written back, so its folder, unread count
                        // and last folder replace the stored row.
                        database.contactDao().insertContact(contact);
                        database.folderDao().updateCounts(message.getFolder(), 1, 1);
                    });
                }
            });
        });
    }

    /**
     * Stores the message and makes it the contact's last message in one transaction, so readers
     * never see one of the two changes without the other.
     */
    public void saveMessage(Message message, String folder) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.messageDao().insert(message);

            LastMessage lastMessage = new LastMessage(
                    message.getContact(),
                    message.getMuid(),
                    message.getText(),
                    message.getDate(),
                    message.getSenderId(),
                    null,
                    message.hasDate()
            );

            database.contactDao().insertLastMessage(lastMessage);
        }));
    }

    /**
     * Records the folder's update time and flags the folder's contacts as updated, both in one
     * transaction.
     */
    public void markFolderUpdated(String folder, Date date) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.messageDao().setFolderUpdated(folder, date);
            database.contactDao().setUpdated(folder, true);
        }));
    }

    /**
     * Asks the server to delete the folder, passing the delete flag unchanged, and removes the
     * local folder row once the call succeeds. No local table backs this resource.
     */
    public LiveData<Resource<Object>> deleteFolder(String folder, Boolean delete) {
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.deleteFolder(folder, delete);
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.absent();
            }

            @Override
            protected void saveCallResult(Object item) {
                database.folderDao().deleteFolder(folder);
            }

            @Override
            protected boolean shouldFetch(Object data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * Deletes a message on the server, then updates the message's folders and the contact's last
     * message from the reply. The result shows the server's MessageDelete reply, not a stored row.
     */
    public LiveData<Resource<MessageDelete>> deleteMessage(String contact, Long messageId, String folder) {
        return new NetworkBoundResource<MessageDelete, MessageDelete>(executors) {

            private MutableLiveData<MessageDelete> liveData = new MutableLiveData<>();

            @Override
            protected LiveData<CommandResponse<MessageDelete>> createCall() {
                return service.deleteMessage(messageId);
            }

            @Override
            protected LiveData<MessageDelete> loadFromDb() {
                // Field initializers of this anonymous subclass run only after the
                // NetworkBoundResource constructor, and that constructor already calls loadFromDb.
                // At that point liveData is still null, which is why this check falls back to an
                // absent source. Later calls, made after saving, return the field.
                LiveData<MessageDelete> upstream = liveData;
                return upstream == null ? AbsentLiveData.absent() : upstream;
            }

            @Override
            protected void saveCallResult(MessageDelete item) {
                // Posted before the null check, so the reply, or null, still reaches the result
                // when the resource observes loadFromDb again after saving. postValue is used
                // because this runs on the disk executor.
                liveData.postValue(item);
                if (item == null) {
                    return;
                }

                // The new last message takes its text from the reply's subject and also uses its
                // date and sender. Its has-date flag is true only when the reply carries a date,
                // and its second field is null.
                applyDeleteResult(messageId, item.isTrashed(), folder, new LastMessage(
                        contact,
                        null,
                        item.getSubject(),
                        item.getDate(),
                        item.getSenderId(),
                        null,
                        item.getDate() != null
                ));
            }

            @Override
            protected boolean shouldFetch(MessageDelete data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * A trashed message is tagged with the "deleted" and "system" folders and its folder is set.
     * Otherwise its folder list is cleared. In both cases the contact's last message is replaced.
     * This method opens no transaction itself; a null isTrashed counts as not trashed.
     */
    private void applyDeleteResult(Long messageId, Boolean isTrashed, String folder, LastMessage lastMessage) {
        if (Boolean.TRUE.equals(isTrashed)) {
            database.messageDao().updateFolders(messageId, Arrays.asList("deleted", "system"));
            database.messageDao().updateFolder(messageId, folder);
        } else {
            database.messageDao().clearFolders(messageId);
        }

        database.contactDao().insertLastMessage(lastMessage);
    }

    /**
     * Applies the same local changes as a server delete reply, on the disk executor and inside a
     * transaction, since applyDeleteResult opens none itself.
     */
    public void updateLastMessageAsync(Long messageId, Boolean delete, String folder,
                                       LastMessage lastMessage) {
        executors.diskIO().execute(() -> {
            database.runInTransaction(() -> {
                applyDeleteResult(messageId, delete, folder, lastMessage);
            });
        });
    }

    /**
     * Renames the folder on the server. The result observes the folder row under the id passed in,
     * and the row is then updated with the id and name from the reply.
     */
    public LiveData<Resource<Folder>> renameFolder(String folder, String name) {
        return new NetworkBoundResource<Folder, Folder>(executors) {
            @Override
            protected LiveData<CommandResponse<Folder>> createCall() {
                return service.renameFolder(folder, name);
            }

            @Override
            protected LiveData<Folder> loadFromDb() {
                return database.folderDao().getFolder(folder);
            }

            @Override
            protected void saveCallResult(Folder item) {
                database.folderDao().updateFolder(item.getId(), item.getName());
            }

            @Override
            protected boolean shouldFetch(Folder data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * Writes only the contact's count; unlike adjustUnreadCount, it leaves the folder counts
     * unchanged.
     */
    public void setUnreadCount(String contactId, Integer unreadCount) {
        executors.diskIO().execute(() -> database.contactDao().setUnreadCount(contactId, unreadCount));
    }

    /**
     * Network only with no local cache. The server marks the contact's messages as read.
     */
    public LiveData<Resource<Object>> setMessagesRead(String contact) {
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.setMessagesRead(contact);
            }
        }.asLiveData();
    }

    /**
     * Once the server has cleared the trash, the locally stored trash contact list is dropped.
     */
    public LiveData<Resource<Object>> emptyTrash() {
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.clearTrash();
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.absent();
            }

            @Override
            protected void saveCallResult(Object item) {
                database.contactDao().clearFolder("trash");
            }

            @Override
            protected boolean shouldFetch(Object data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * Creates the folder on the server and stores the folder object returned in the reply.
     */
    public LiveData<Resource<Folder>> addFolder(String name) {
        return new NetworkBoundResource<Folder, Folder>(executors) {
            @Override
            protected LiveData<CommandResponse<Folder>> createCall() {
                return service.addFolder(name);
            }

            @Override
            protected LiveData<Folder> loadFromDb() {
                return AbsentLiveData.absent();
            }

            @Override
            protected void saveCallResult(Folder item) {
                database.folderDao().insertFolders(Collections.singletonList(item));
            }

            @Override
            protected boolean shouldFetch(Folder data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * Removes the contact's stored messages and its last message together.
     */
    public void clearContact(String contact) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.messageDao().deleteByContact(contact);
            database.contactDao().deleteLastMessage(contact);
        }));
    }

    /**
     * Changes only the local copy; editMessage sends the new text to the server.
     */
    public void updateMessageText(long messageId, String text) {
        executors.diskIO().execute(() -> database.messageDao().updateText(messageId, text));
    }

    /**
     * Saves the new text of an own message on the server; the reply is the edited message.
     */
    public LiveData<Resource<Message>> editMessage(long messageId, String text) {
        return new NetworkResource<Message>() {
            @Override
            protected LiveData<CommandResponse<Message>> createCall() {
                return service.editMessage(messageId, text);
            }
        }.asLiveData();
    }

    /**
     * Keeps the contact list's filter and drops the stored folder lists, so each folder loads
     * again from the server with it.
     */
    public void setContactsFilter(String filter) {
        // The filter is stored on the calling thread before the delete is queued, so it is already
        // in place when the cleared lists load again.
        AppPreferences.getInstance().setChatFilter(filter);
        executors.diskIO().execute(() -> database.contactDao().deleteAll());
    }

    /**
     * Moves the message and sets the contact's folder to match, both in one transaction.
     */
    public void updateMessageFolder(long messageId, String newFolder, String contactId) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.messageDao().updateFolder(messageId, newFolder);
            database.contactDao().setFolder(contactId, newFolder);
        }));
    }

    /**
     * Works the same way as getMessages, but with pages of 50 contacts, no refresh at start and a
     * listing without the callback's separate refresh state.
     */
    public Listing<ContactAndLastMessage> getContacts(String folder) {

        DataSource.Factory<Integer, ContactAndLastMessage> factory = database.contactDao().getContactsPaged(folder);
        ContactsBoundaryCallback boundaryCallback = new ContactsBoundaryCallback(folder, service, database, executors);

        MutableLiveData<String> refreshTrigger = new MutableLiveData<>();
        LiveData<NetworkState> refreshState = Transformations.switchMap(refreshTrigger, input -> {
            return boundaryCallback
                    .refresh(folder);
        });

        LivePagedListBuilder<Integer, ContactAndLastMessage> builder = new LivePagedListBuilder<>(factory, 50);

        builder.setBoundaryCallback(boundaryCallback);
        LiveData<PagedList<ContactAndLastMessage>> data = builder.build();

        return new Listing<>(data, boundaryCallback.getNetworkState(), () -> {
            executors.networkIO().execute(() -> {
                try {
                    Thread.sleep(2000);
                    boundaryCallback.getHelper().refresh();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }, () -> refreshTrigger.setValue(null), refreshState);
    }

    /**
     * Always asks the server for message counts, passing true. The folder table is then cleared
     * and refilled in one transaction, so observers of getFoldersLive see either the old list or
     * the new one and never an empty table in between.
     */
    public LiveData<Resource<List<Folder>>> getFolders() {
        return new NetworkBoundResource<List<Folder>, FoldersMessagesCount>(executors) {
            @Override
            protected LiveData<CommandResponse<FoldersMessagesCount>> createCall() {
                return service.getMessagesCount(true);
            }

            @Override
            protected LiveData<List<Folder>> loadFromDb() {
                return database.folderDao().getFoldersLive();
            }

            @Override
            protected void saveCallResult(FoldersMessagesCount item) {
                database.runInTransaction(() -> {
                    database.folderDao().clearFolders();
                    database.folderDao().insertFolders(item.getFolders());
                });
            }

            @Override
            protected boolean shouldFetch(List<Folder> data) {
                return true;
            }
        }.asLiveData();
    }

    /**
     * Maps the observed contact to its unread count, and gives 0 while no such contact row exists.
     */
    public LiveData<Integer> getContactUnreadCount(String contactId) {
        return Transformations.map(database.contactDao().observeContact(contactId), contact -> {
            if (contact != null) {
                return contact.getUnreadCount().intValue();
            }
            return 0;
        });
    }

    /**
     * Live unread count for the folder, read straight from the contact DAO.
     */
    public LiveData<Integer> getUnreadCountLive(String folder) {
        return database.contactDao().countUnread(folder);
    }
}
