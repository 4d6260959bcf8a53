package ru.quavinia.android.utils;

import android.net.Uri;

import java.util.Locale;

public class LinkUtils {

    private static final String SITE_DOMAIN = "lovesite.example";

    /**
     * A link is the site's own when its host is the site's domain or one of its subdomains, e.g.
     * "https://m.lovesite.example/chat/" is and "https://lovesite.example.net/" is not.
     */
    public static boolean isOwnLink(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(SITE_DOMAIN) || host.endsWith("." + SITE_DOMAIN);
    }
}
