/*
 * Builds cookie-style strings from the session id (MLSID), the device id and an optional debug
 * session stored in AppPreferences, and checks whether those stored values exist. Each builder
 * skips a value token whose value is null or empty, so some results can be empty. The builders
 * differ in their separator ("&" or "; "), in the case of the device key (MUID or muid), and in
 * whether they add a fixed app marker or a path.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

public class CookieUtil {

    /**
     * Always starts with the fixed app marker token, so the result is never empty. Tokens are
     * joined with "&", e.g. marker&MLSID=abc&MUID=d1 when both ids are stored. Here the device key
     * is upper-case, unlike in the other builders.
     */
    public static String getCookies() {
        final List<String> tokens = new LinkedList<>();
        final AppPreferences settings = AppPreferences.getInstance();
        final String sessionId = settings.getCookie();
        final String deviceId = settings.getMuid();

        tokens.add("androiddamochkawapp=true");

        if (!TextUtils.isEmpty(sessionId)) tokens.add(String.format("MLSID=%s", sessionId));
        if (!TextUtils.isEmpty(deviceId)) tokens.add(String.format("MUID=%s", deviceId));

        // When a debug session is stored, two tokens are appended: the session value and a fixed
        // ML_XDEBUG value. The later builders repeat the same step.
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAdminDebugSession())) {
            tokens.add(String.format("XDEBUG_SESSION=%s", AppPreferences.getInstance().getAdminDebugSession()));
            tokens.add(String.format("ML_XDEBUG=%s", "YOUR_XDEBUG_KEY"));
        }

        return TextUtils.join("&", tokens);
    }

    /**
     * Uses the passed ids instead of the stored ones and joins the tokens with "; " as in a Cookie
     * header, but the debug session is still read from AppPreferences. Empty ids and no debug
     * session give an empty string.
     */
    public static String buildCookieString(String sessionId, String deviceId) {
        final List<String> tokens = new LinkedList<>();

        if (!TextUtils.isEmpty(sessionId)) tokens.add(String.format("MLSID=%s", sessionId));
        if (!TextUtils.isEmpty(deviceId)) tokens.add(String.format("muid=%s", deviceId));

        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAdminDebugSession())) {
            tokens.add(String.format("XDEBUG_SESSION=%s", AppPreferences.getInstance().getAdminDebugSession()));
            tokens.add(String.format("ML_XDEBUG=%s", "YOUR_XDEBUG_KEY"));
        }

        return TextUtils.join("; ", tokens);
    }

    /**
     * Builds the same form from the stored ids, e.g. MLSID=abc; muid=d1.
     */
    public static String getSessionCookies() {
        final List<String> tokens = new LinkedList<>();
        final AppPreferences settings = AppPreferences.getInstance();
        if (!TextUtils.isEmpty(settings.getCookie())) tokens.add(String.format("MLSID=%s", settings.getCookie()));
        if (!TextUtils.isEmpty(settings.getMuid())) tokens.add(String.format("muid=%s", settings.getMuid()));

        if (!TextUtils.isEmpty(settings.getAdminDebugSession())) {
            tokens.add(String.format("XDEBUG_SESSION=%s", settings.getAdminDebugSession()));
            tokens.add(String.format("ML_XDEBUG=%s", "YOUR_XDEBUG_KEY"));
        }

        return TextUtils.join("; ", tokens);
    }

    /**
     * Joins with "&" and never adds debug tokens. The path comes last, e.g.
     * MLSID=abc&muid=d1&path=/x.
     */
    public static String getCookiesWithPath(String path) {
        final AppPreferences sp = AppPreferences.getInstance();
        String cookieString = sp.getCookie();
        String muid = sp.getMuid();

        List<String> tokens = new LinkedList<>();
        if (!TextUtils.isEmpty(cookieString)) tokens.add(String.format("MLSID=%s", cookieString));
        if (!TextUtils.isEmpty(muid)) tokens.add(String.format("muid=%s", muid));
        if (!TextUtils.isEmpty(path)) tokens.add(String.format("path=%s", path));

        return TextUtils.join("&", tokens);
    }

    /**
     * True only when both the session id and the device id are non-empty.
     */
    public static boolean hasSession() {
        final AppPreferences sp = AppPreferences.getInstance();
        String cookieString = sp.getCookie();
        String muid = sp.getMuid();

        return !TextUtils.isEmpty(cookieString) && !TextUtils.isEmpty(muid);
    }

    /**
     * Like hasSession, but it also requires a stored login and reads from the given preferences
     * instead of the singleton.
     */
    public static boolean hasFullCredentials(AppPreferences sp) {
        String cookieString = sp.getCookie();
        String login = sp.getLogin();
        String muid = sp.getMuid();

        return !TextUtils.isEmpty(cookieString) && !TextUtils.isEmpty(muid) && !TextUtils.isEmpty(login);
    }
}
