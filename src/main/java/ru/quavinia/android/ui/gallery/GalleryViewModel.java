package ru.quavinia.android.ui.gallery;

import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.GalleryRepository;

public class GalleryViewModel extends ViewModel {

    private final GalleryRepository galleryRepository;

    public GalleryViewModel(GalleryRepository galleryRepository) {
        this.galleryRepository = galleryRepository;
    }
}
