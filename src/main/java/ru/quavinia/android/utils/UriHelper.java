package ru.quavinia.android.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Uri helpers that accept empty input.
 */
public class UriHelper {

    /**
     * Null for an empty string.
     */
    public static Uri parse(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * The same Uri with a lower-case scheme; null stays null.
     */
    public static Uri normalize(Uri uri) {
        return uri == null ? null : uri.normalizeScheme();
    }
}
