package ru.quavinia.android.utils.network;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailUtils {

    /**
     * True for a whole e-mail address.
     */
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for an address typed by the user; spaces around it are allowed.
     */
    public static boolean isValidInput(String input) {
        return !TextUtils.isEmpty(input) && isValid(input.trim());
    }
}
