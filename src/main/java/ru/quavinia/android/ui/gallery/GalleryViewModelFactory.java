package ru.quavinia.android.ui.gallery;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GalleryRepository;

public class GalleryViewModelFactory implements ViewModelProvider.Factory {

    private final GalleryRepository galleryRepository;

    public GalleryViewModelFactory(GalleryRepository galleryRepository) {
        this.galleryRepository = galleryRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(GalleryViewModel.class)) {
            return (T) new GalleryViewModel(galleryRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
