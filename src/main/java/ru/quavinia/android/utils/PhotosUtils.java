package ru.quavinia.android.utils;

import ru.quavinia.android.model.user.Uinfo;

public final class PhotosUtils {

    private PhotosUtils() {
    }

    /** A user's photo is shown unless the user is deleted or banned or has none. */
    public static boolean canShowPhoto(Uinfo user) {
        return user != null && user.getPhoto() != null && !user.isDeleted() && !user.isBanned();
    }
}
