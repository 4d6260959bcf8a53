/*
 * Builds an API URL from a path, an optional action name and parameters. Null values are skipped
 * and the rest are converted with String.valueOf.
 */
package ru.quavinia.android.utils.network;

import android.net.Uri;

import java.util.Map;

/**
 * Builds the relative URL of an API call: "1/&lt;path&gt;?action=&lt;command&gt;&amp;&lt;name&gt;=&lt;value&gt;...".
 */
public final class RequestUtil {

    private RequestUtil() {
    }

    public static String buildUrl(String path, String command, Map<String, Object> params) {
        // The path is appended as already encoded, so it is not escaped here; the builder encodes
        // query names and values.
        Uri.Builder builder = new Uri.Builder().appendEncodedPath("1/" + path);
        if (command != null) builder.appendQueryParameter("action", command);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder.build().toString();
    }
}
