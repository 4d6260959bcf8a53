/*
 * Small user helpers. They recognise service accounts, pick a placeholder by the sex code, format
 * a name with an age, and build an upcoming-birthday label by comparing day-of-year numbers within
 * the next week.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.DrawableRes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.damochka.android.R;

public final class UserUtil {

    /** Service accounts of the site: their chats can only be cleared. */
    private static final Set<String> SYSTEM_USERS = new HashSet<>(Arrays.asList("admin", "support", "system", "moderator"));

    private UserUtil() {
    }

    public static boolean isSystemUser(String login) {
        // Lowercasing before the lookup makes "Admin" count as well; null is never a system user.
        return login != null && SYSTEM_USERS.contains(login.toLowerCase());
    }

    public static CharSequence[] getSystemUserMenu(Context context) {
        // The menu for such users holds a single item, clearing the message history.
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
        // Only "g" selects the g placeholder; "b", null or any other value gets the b one.
        return "g".equals(gender) ? R.drawable.ph_avatar_small_g : R.drawable.ph_avatar_small_b;
    }

    @DrawableRes
    public static int getDefaultPhoto(String sex) {
        return getAvatarPlaceholder(sex);
    }

    /**
     * "Birthday today" or "Birthday on 12 April" when the birthday ("yyyy-MM-dd") falls within the
     * next week, otherwise null.
     */
    public static String formatBirthday(Context context, String birthday) {
        if (birthday == null) {
            return null;
        }
        Calendar date = Calendar.getInstance();
        try {
            // Parses in a fixed locale; an unreadable string returns null below.
            date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        // Moves the birthday into this year so the two day-of-year numbers can be compared.
        date.set(Calendar.YEAR, today.get(Calendar.YEAR));
        int days = date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        if (days < 0) {
            date.add(Calendar.YEAR, 1);
            // A birthday already past this year moves to next year, adding this year's length. On
            // 30 December of a 365-day year (day 364), a birthday on 2 January (day 2) gives 2 -
            // 364 + 365 = 3 days.
            days += today.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        if (days == 0) {
            return context.getString(R.string.birthday_today);
        }
        // Only a birthday 1 to 7 days ahead gets a dated label.
        if (days > 7) {
            return null;
        }
        return context.getString(R.string.birthday_on, DateUtils.formatDateTime(context, date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
    }
}
