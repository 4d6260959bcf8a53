package ru.quavinia.android.ui.chat;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.repository.paging.ListingExtra;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.Resource;

/**
 * One chat: its messages (stored, with pages from the server), the stickers, the reason the
 * contact refuses messages, and the message actions.
 */
public class MessagesChatViewModel extends ViewModel {

    private final MessagesRepository messagesRepository;

    private final MutableLiveData<ListingExtra<Message, Pair<String, String>>> listing = new MutableLiveData<>();
    private final LiveData<PagedList<Message>> messages;

    private final LiveData<Pair<String, String>> incompatibleReason;

    private final MutableLiveData<Boolean> stickersTrigger = new MutableLiveData<>();
    private final LiveData<Resource<Stickers>> stickers;

    private final MutableLiveData<Message> deleteTrigger = new MutableLiveData<>();
    private final LiveData<Resource<MessageDelete>> deleteResult;

    private final MediatorLiveData<Resource<Object>> actionResult = new MediatorLiveData<>();

    private final MutableLiveData<String> chatTrigger = new MutableLiveData<>();
    private final LiveData<Integer> unreadCount;

    private final LiveData<Integer> unreadDialogsCount;

    public MessagesChatViewModel(MessagesRepository messagesRepository, UtilRepository utilRepository) {
        this.messagesRepository = messagesRepository;

        messages = Transformations.switchMap(listing, l -> l.pagedList);
        incompatibleReason = Transformations.switchMap(listing, l -> l.extra);
        stickers = Transformations.switchMap(stickersTrigger, v -> utilRepository.getStickers());
        deleteResult = Transformations.switchMap(deleteTrigger,
                message -> messagesRepository.deleteMessage(message.getContact(), message.getMuid(), message.getFolder()));
        unreadCount = Transformations.switchMap(chatTrigger, messagesRepository::getContactUnreadCount);
        unreadDialogsCount = messagesRepository.getUnreadCountLive("inbox");
    }

    /**
     * The unread messages of the inbox, which the up arrow's dot shows.
     */
    public LiveData<Integer> getUnreadDialogsCount() {
        return unreadDialogsCount;
    }

    public LiveData<PagedList<Message>> getMessages() {
        return messages;
    }

    /**
     * Shows the chat with login; important also reloads it from the server at once.
     */
    public void loadMessages(String login, boolean important) {
        listing.setValue(messagesRepository.getMessages(login, important));
    }

    public LiveData<Resource<Stickers>> getStickers() {
        return stickers;
    }

    public void loadStickers() {
        stickersTrigger.setValue(true);
    }

    /**
     * The reason and filter that the server sends with the messages when the contact accepts
     * none from this user.
     */
    public LiveData<Pair<String, String>> getIncompatibleReason() {
        return incompatibleReason;
    }

    /**
     * Nothing to do: the reason comes with the messages that loadMessages loads. The screen calls
     * this in the same step as loadMessages, before it starts observing.
     */
    public void loadIncompatibleReason(String login) {
    }

    public LiveData<Resource<MessageDelete>> getDeleteResult() {
        return deleteResult;
    }

    /**
     * Deletes the message on the server and then locally. The screen shows successText itself.
     */
    public void deleteMessage(Message message, String successText) {
        deleteTrigger.setValue(message);
    }

    /**
     * The result of marking the chat read.
     */
    public LiveData<Resource<Object>> getActionResult() {
        return actionResult;
    }

    /**
     * Marks the messages from login read on the server; once it confirms, the contact has no
     * unread messages here either.
     */
    public void markAsRead(String login) {
        LiveData<Resource<Object>> result = messagesRepository.setMessagesRead(login);
        actionResult.addSource(result, resource -> {
            actionResult.setValue(resource);
            if (resource != null && resource.status != Resource.Status.LOADING) {
                actionResult.removeSource(result);
                if (resource.status == Resource.Status.SUCCESS) {
                    messagesRepository.setUnreadCount(login, 0);
                }
            }
        });
    }

    /**
     * The unread messages of the started chat.
     */
    public LiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    public void onChatStarted(String login) {
        chatTrigger.setValue(login);
    }

    /**
     * Deletes the stored messages of the chat with login (its history is cleared on the server
     * already).
     */
    public void clearHistory(String login) {
        messagesRepository.clearContact(login);
    }

    /**
     * Gives the stored message its edited text.
     */
    public void updateMessage(long muid, String htmlText) {
        messagesRepository.updateMessageText(muid, htmlText);
    }

    /**
     * Stores a message that was sent with an attachment, so it shows in the chat.
     */
    public void addAttachmentMessage(Message message, Object attachment) {
        messagesRepository.saveMessage(message, message.getFolder());
    }
}
