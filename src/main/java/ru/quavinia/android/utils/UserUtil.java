package ru.quavinia.android.utils;

import android.content.Context;

import androidx.annotation.DrawableRes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.damochka.android.R;

public final class UserUtil {

    /** Service accounts of the site: their chats can only be cleared. */
    private static final Set<String> SYSTEM_USERS = new HashSet<>(Arrays.asList("admin", "support", "system", "moderator"));

    private UserUtil() {
    }

    public static boolean isSystemUser(String login) {
        return login != null && SYSTEM_USERS.contains(login.toLowerCase());
    }

    public static CharSequence[] getSystemUserMenu(Context context) {
        return new CharSequence[]{context.getString(R.string.delete_messages_history)};
    }

    /** The contact's status as the server gives it: "blocked" when the contact has blocked the user. */
    public static boolean isBlockedStatus(String status) {
        return "blocked".equals(status);
    }

    public static CharSequence formatNameWithAge(Context context, String name, int age) {
        return context.getString(R.string.name_with_age, name, age);
    }

    public static boolean isMale(String sex) {
        return "b".equals(sex);
    }

    @DrawableRes
    public static int getAvatarPlaceholder(String gender) {
        return "g".equals(gender) ? R.drawable.ph_avatar_small_g : R.drawable.ph_avatar_small_b;
    }

    @DrawableRes
    public static int getDefaultPhoto(String sex) {
        return getAvatarPlaceholder(sex);
    }
}
