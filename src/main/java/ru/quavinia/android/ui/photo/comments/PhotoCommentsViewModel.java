package ru.quavinia.android.ui.photo.comments;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.UtilRepository;

public class PhotoCommentsViewModel extends ViewModel {

    private final UtilRepository utilRepository;

    public PhotoCommentsViewModel(UtilRepository utilRepository) {
        this.utilRepository = utilRepository;
    }
}
