package ru.quavinia.android.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class VKUtil {

    /**
     * The values of a link's parameters in their order, the query's first and then the
     * fragment's, e.g. "https://host/cash/x/upnow?code=A1&s=2" gives {"A1", "2"}. A link without
     * parameters gives an empty array.
     */
    public static String[] parseParams(String url) {
        Uri uri = Uri.parse(url);
        List<String> values = new ArrayList<>();
        for (String part : new String[]{uri.getEncodedQuery(), uri.getEncodedFragment()}) {
            if (part == null) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    values.add(Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        return values.toArray(new String[0]);
    }
}
