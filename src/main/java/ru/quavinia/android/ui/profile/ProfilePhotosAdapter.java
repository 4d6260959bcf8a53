/*
 * Holds a copied photo list, a main photo URL and a sex string. setPhotos notifies the recycler,
 * while setMainPhoto and setSex do not, so those two take effect on the next bind. getItemCount
 * and onBindViewHolder share one rule: an empty list means position 0 stands for the main photo.
 */
package ru.quavinia.android.ui.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.utils.UserUtil;

/**
 * The profile's photo strip, one photo a page. With no album photos it shows the main photo alone,
 * whose tap reports no photo.
 */
public class ProfilePhotosAdapter extends RecyclerView.Adapter<ProfilePhotosAdapter.PhotoHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PhotoHolder(View view) {
            super(view);
            // The item layout's root view is the ImageView itself.
            image = (ImageView) view;
        }
    }

    private final GlideRequests glide;
    private final OnPhotoClickListener listener;
    private List<Photo> photos = new ArrayList<>();
    private String mainPhoto;
    private String sex;

    public ProfilePhotosAdapter(GlideRequests glide, OnPhotoClickListener listener) {
        this.glide = glide;
        this.listener = listener;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPhotos(List<Photo> photos) {
        // A null list becomes an empty one, and the copy keeps caller changes from putting the
        // item count out of step with the list.
        this.photos = photos == null ? new ArrayList<>() : new ArrayList<>(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Three photos give 3 items; no photos with a main photo give 1; neither gives 0.
        return !photos.isEmpty() ? photos.size() : mainPhoto != null ? 1 : 0;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        // photo is null only in the main-photo case.
        Photo photo = photos.isEmpty() ? null : photos.get(position);
        // The placeholder and the error image are both the default picture for sex, so a null URL
        // or a failed load shows that picture.
        glide.load(photo != null ? photo.getUrl() : mainPhoto)
                .placeholder(UserUtil.getDefaultPhoto(sex))
                .error(UserUtil.getDefaultPhoto(sex))
                .into(holder.image);
        // photo is captured at each bind, so a tap on the main photo passes null to the listener.
        holder.image.setOnClickListener(v -> listener.onPhotoClick(photo));
    }
}
