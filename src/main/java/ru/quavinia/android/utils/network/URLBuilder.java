/*
 * Joins a parameter map into a form-encoded query string, keeping the map's iteration order for
 * the pairs.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds URL query strings.
 */
public class URLBuilder {

    /**
     * "name=value" pairs in the map's order, URL-encoded and joined with "&".
     */
    public static String buildQuery(Map<String, Object> params) {
        List<String> pairs = new ArrayList<>();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // URLEncoder form-encodes, so a space becomes "+"; a null value becomes the text
                // "null".
                pairs.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this unchecked wrap is not expected to run.
            throw new IllegalStateException(e);
        }
        // An empty map gives an empty string.
        return TextUtils.join("&", pairs);
    }
}
