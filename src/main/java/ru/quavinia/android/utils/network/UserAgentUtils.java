/*
 * Builds two identification strings. The first is a short user agent made of a fixed name, build
 * number 3428 and an optional build-config suffix. The second is a longer system description of
 * the OS release, locale, device, build id, package, app version and build number. The description
 * is computed once and kept in a static field under the class lock, so later Context arguments do
 * not change it.
 */
package ru.quavinia.android.utils.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import ru.quavinia.android.BuildConfig;

public final class UserAgentUtils {

    private static String userAgentCache;

    /**
     * Not cached. With an empty placeholder the result is just name/3428; otherwise the
     * placeholder is appended in parentheses.
     */
    public static String getUserAgent() {
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(String.format("%s/%s", "MyLoveAndroid", 3428));

        if (!TextUtils.isEmpty(BuildConfig.userAgentPlaceholder)) {
            userAgent.append(" (");
            userAgent.append(BuildConfig.userAgentPlaceholder);
            userAgent.append(")");
        }

        return userAgent.toString();
    }

    public static String buildSystemInfo(final Context context) {
        // Build an initial UA with the android OS info.
        StringBuilder info = new StringBuilder();

        info.append(String.format("android os = %s", Build.VERSION.RELEASE));
        info.append(String.format("; locale = %s", Locale.getDefault().toString()));

        String device = Build.DEVICE;
        if (!TextUtils.isEmpty(device)) {
            info.append(String.format("; device = %s", device));
        }

        String buildId = Build.ID;
        if (!TextUtils.isEmpty(buildId)) {
            info.append(String.format("; Build/%s;", buildId));
        }

        // If the package lookup fails, the code stays 0 and the name stays null, so the text gets
        // /0 and no parenthesised version name.
        int appVersionCode = 0;
        String packageName = context.getPackageName();
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        if (!TextUtils.isEmpty(packageName)) {
            info.append(String.format(" package = %s", packageName));
        }

        info.append(String.format("/%s", appVersionCode));
        if (!TextUtils.isEmpty(versionName)) {
            info.append(String.format("(%s)", versionName));
        }

        if (!TextUtils.isEmpty(BuildConfig.userAgentPlaceholder)) {
            info.append(" ");
            info.append(BuildConfig.userAgentPlaceholder);
        }

        info.append("; build_num = ").append(3428);

        return info.toString();
    }

    public static synchronized String getSystemInfo(final Context context) {
        // This check runs before the cache lookup, so a null context fails even when a cached
        // value already exists.
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        // The first call fixes the value for the rest of the process. Being synchronized keeps
        // concurrent first calls from building it twice.
        if (userAgentCache == null) {
            userAgentCache = buildSystemInfo(context);
        }

        return userAgentCache;
    }
}
