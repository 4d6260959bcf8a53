package ru.quavinia.android.ui.gallery;

import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GalleryRepository;

/**
 * The factory that Injection builds for this screen's view model; no screen asks it for one.
 */
public class GalleryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public GalleryViewModelFactory(GalleryRepository galleryRepository) {
    }
}
