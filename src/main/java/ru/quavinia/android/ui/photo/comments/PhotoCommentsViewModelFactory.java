package ru.quavinia.android.ui.photo.comments;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.UtilRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class PhotoCommentsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public PhotoCommentsViewModelFactory(UtilRepository utilRepository) {
    }
}
