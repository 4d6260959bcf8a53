/*
 * Builds MessagesChatViewModel from the two repositories it was given, for a ViewModelProvider
 * that calls create with the class it needs. Any class it cannot serve is refused with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UtilRepository;

public class MessagesChatViewModelFactory implements ViewModelProvider.Factory {

    private final MessagesRepository messagesRepository;
    private final UtilRepository utilRepository;

    public MessagesChatViewModelFactory(MessagesRepository messagesRepository, UtilRepository utilRepository) {
        this.messagesRepository = messagesRepository;
        this.utilRepository = utilRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom passes MessagesChatViewModel and its supertypes, ViewModel included,
        // but refuses any subclass of it. Each passing call builds a new instance, which is why
        // the unchecked cast to T holds.
        if (modelClass.isAssignableFrom(MessagesChatViewModel.class)) {
            return (T) new MessagesChatViewModel(messagesRepository, utilRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
