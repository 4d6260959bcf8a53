package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.User;

public final class PhotosUtils {

    private PhotosUtils() {
    }

    /** A user's photo is shown unless the user is deleted or banned or has none. */
    public static boolean canShowPhoto(Uinfo user) {
        return user != null && user.getPhoto() != null && !user.isDeleted() && !user.isBanned();
    }

    /** The photos others may see: the approved ones, in their order; none for null. */
    public static Photo[] filterVisible(Photo[] photos) {
        List<Photo> visible = new ArrayList<>();
        if (photos != null) {
            for (Photo photo : photos) {
                if (photo.isApproved()) {
                    visible.add(photo);
                }
            }
        }
        return visible.toArray(new Photo[0]);
    }

    public static boolean hasPhoto(User user) {
        return user != null && !TextUtils.isEmpty(user.getMainPhoto());
    }
}
