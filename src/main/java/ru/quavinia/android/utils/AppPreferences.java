/*
 * Wraps one private SharedPreferences file named "app_preferences" in a process-wide singleton,
 * with a getter and setter per key. Strings, booleans, ints, longs and string sets go straight
 * into the file, while HostsApi, the invoice map and the URL patterns are stored as Gson JSON text
 * and parsed again on every read. Every write ends in apply(), so reads see it at once while the
 * disk write happens later. The clear methods remove related keys in a single edit, so the user
 * session, competition or debug data are dropped together.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quavinia.android.vo.HostsApi;
import ru.quavinia.android.vo.UrlPattern;

/**
 * The app's settings and session, kept in SharedPreferences. init must run first (Application
 * does it). The admin API string, when set, is the base URL of the app's server.
 */
public class AppPreferences {

    /**
     * Set by init, and replaced by each later init call; getInstance returns null until the first
     * one.
     */
    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private final Gson gson = new Gson();

    private AppPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; the context is used only here and is not kept.
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Each call builds a new wrapper over the same file, so stored values survive a repeated
        // init.
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    private String getString(String key) {
        // Null is the default for every key read through here, which the getters below pass on to
        // mean "not set".
        return preferences.getString(key, null);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * All given keys go into one editor and one apply, so they disappear together; a key that is
     * not stored is simply skipped.
     */
    private void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public boolean hasAdminApiString() {
        // True as soon as any value is stored, even an empty string, because only null counts as
        // unset.
        return getAdminApiString() != null;
    }

    /**
     * The login and password of the admin server's HTTP authentication, or null.
     */
    public Pair<String, String> getAdminApiCredentials() {
        String user = getString("admin_api_user");
        // The password is read only when a login exists and may itself be null inside the pair;
        // with no login the whole result is null.
        return user == null ? null : new Pair<>(user, getString("admin_api_password"));
    }

    public void clearAdminDebugSession() {
        remove("admin_debug_session");
    }

    public void clearAuth() {
        remove("auth");
    }

    public void clearUserSession() {
        // Drops the login state and identifiers, but keeps last_login, user_name, auth, pid and
        // the VIP flag, so these outlive a logout.
        remove("authorized", "user_id", "muid", "login", "cookie");
    }

    public void clearCompetition() {
        // The three keys behind getCompetitionTitle, getCompetitionLink and getActiveContest,
        // removed together.
        remove("competition_title", "competition_url", "competition_path");
    }

    public void markWebInitialized() {
        preferences.edit().putBoolean("web_initialized", true).apply();
    }

    public Set<String> getSearchInterests() {
        // Null when nothing was saved, including after an empty collection; the returned set
        // belongs to SharedPreferences and must not be modified.
        return preferences.getStringSet("search_interests", null);
    }

    /** None (null or empty) is kept as null. */
    public void setSearchInterests(Collection<String> values) {
        // The copy keeps later changes to the caller's collection out of the stored value;
        // putStringSet with null removes the key, so empty and null input both read back as null.
        preferences.edit().putStringSet("search_interests", values == null || values.isEmpty() ? null : new HashSet<>(values)).apply();
    }

    public HostsApi getHostsApi() {
        // Null when nothing was stored, since Gson returns null for null JSON text.
        return gson.fromJson(getString("hosts_api"), HostsApi.class);
    }

    public void setHostsApi(HostsApi hostsApi) {
        // A null hostsApi is written as the text "null", which reads back as null.
        putString("hosts_api", gson.toJson(hostsApi));
    }

    /**
     * Invoice ids of store purchases not consumed yet, by SKU. The map returned is a copy the
     * caller may change.
     */
    public HashMap<String, String> getUnconsumedInvoices() {
        HashMap<String, String> invoices = gson.fromJson(getString("unconsumed_invoices"),
                new TypeToken<HashMap<String, String>>() { }.getType());
        // Gson gives null for an absent key, replaced here by an empty map so callers never get
        // null; for example, nothing stored returns {}, while {"a":"b"} returns a one-entry map.
        return invoices == null ? new HashMap<>() : invoices;
    }

    public void setUnconsumedInvoices(HashMap<String, String> invoices) {
        putString("unconsumed_invoices", gson.toJson(invoices));
    }

    public List<UrlPattern> getUrlPatterns() {
        List<UrlPattern> patterns = gson.fromJson(getString("url_patterns"),
                new TypeToken<ArrayList<UrlPattern>>() { }.getType());
        // Same fallback as the invoices: an unset key yields an empty ArrayList, never null.
        return patterns == null ? new ArrayList<>() : patterns;
    }

    public void setUrlPatterns(List<UrlPattern> patterns) {
        putString("url_patterns", gson.toJson(patterns));
    }

    public long getUrlPatternsExpire() {
        // 0 when never set; the stored number is whatever setUrlPatternsExpire was given, in its
        // unit.
        return preferences.getLong("url_patterns_expire", 0L);
    }

    public void setUrlPatternsExpire(long time) {
        preferences.edit().putLong("url_patterns_expire", time).apply();
    }

    public String getAdminApiString() {
        return getString("admin_api_string");
    }

    public void setAdminApiString(String value) {
        putString("admin_api_string", value);
    }

    public String getAdminWebUrl() {
        return getString("admin_web_url");
    }

    public void setAdminWebUrl(String value) {
        putString("admin_web_url", value);
    }

    public String getAdminDebugSession() {
        return getString("admin_debug_session");
    }

    public void setAdminDebugSession(String value) {
        putString("admin_debug_session", value);
    }

    /** The filter of the contact list (unread, online), null for all contacts. */
    public String getChatFilter() {
        return getString("chat_filter");
    }

    public void setChatFilter(String value) {
        putString("chat_filter", value);
    }

    public String getLogin() {
        return getString("login");
    }

    public void setLogin(String value) {
        putString("login", value);
    }

    public String getUserId() {
        return getString("user_id");
    }

    public void setUserId(String value) {
        putString("user_id", value);
    }

    public String getMuid() {
        return getString("muid");
    }

    public void setMuid(String value) {
        putString("muid", value);
    }

    public String getCookie() {
        return getString("cookie");
    }

    public void setCookie(String value) {
        putString("cookie", value);
    }

    public String getLastLogin() {
        return getString("last_login");
    }

    public void setLastLogin(String value) {
        putString("last_login", value);
    }

    public String getAuth() {
        return getString("auth");
    }

    public void setAuth(String value) {
        putString("auth", value);
    }

    public String getPid() {
        return getString("pid");
    }

    public void setPid(String value) {
        putString("pid", value);
    }

    public String getEmbedJs() {
        return getString("embed_js");
    }

    public void setEmbedJs(String value) {
        putString("embed_js", value);
    }

    public String getCompetitionTitle() {
        return getString("competition_title");
    }

    public void setCompetitionTitle(String value) {
        putString("competition_title", value);
    }

    public String getCompetitionLink() {
        // Reads the key "competition_url", the one setCompetitionUrl writes.
        return getString("competition_url");
    }

    public void setCompetitionUrl(String value) {
        putString("competition_url", value);
    }

    public String getActiveContest() {
        // Reads "competition_path", which setCompetitionPath writes and clearCompetition removes.
        return getString("competition_path");
    }

    public void setCompetitionPath(String value) {
        putString("competition_path", value);
    }

    public String getUserName() {
        return getString("user_name");
    }

    public void setUserName(String value) {
        putString("user_name", value);
    }

    public String getSex() {
        // Unlike the other string getters, an unset sex gives the empty string rather than null.
        return preferences.getString("sex", "");
    }

    public void setSex(String value) {
        putString("sex", value);
    }

    public String getPushAction() {
        return getString("push_action");
    }

    public String getPushMessage() {
        return getString("push_message");
    }

    public String getPushSympathy() {
        return getString("push_sympathy");
    }

    public String getPushCommentPhoto() {
        return getString("push_comment_photo");
    }

    public String getPushSurprise() {
        return getString("push_surprise");
    }

    public boolean getAuthorized() {
        // False until setAuthorized(true), and false again once clearUserSession removes the key.
        return preferences.getBoolean("authorized", false);
    }

    public void setAuthorized(boolean value) {
        preferences.edit().putBoolean("authorized", value).apply();
    }

    public boolean isShowStickers() {
        return preferences.getBoolean("show_stickers", false);
    }

    public void setShowStickers(boolean value) {
        preferences.edit().putBoolean("show_stickers", value).apply();
    }

    public boolean getVip() {
        // Only setAccountInfo writes this key here; false when it was never set or a failed parse
        // removed it.
        return preferences.getBoolean("vip", false);
    }

    /** The own account's summary (JSON text from the user request): its name and VIP flag are kept. */
    public void setAccountInfo(String accountInfo) {
        // One editor for both fields, so the VIP flag and the name are applied together.
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject info = new JSONObject(accountInfo);
            // optBoolean gives false for a missing "vip", and optString with a null fallback gives
            // null for a missing name, which putString treats as removing the key; for example,
            // {"vip":true} saves vip true and removes user_name.
            editor.putBoolean("vip", info.optBoolean("vip")).putString("user_name", info.optString("name", null));
        } catch (JSONException | NullPointerException e) {
            // Text that is not a JSON object, or null text, removes only the VIP flag; the stored
            // user name stays as it was.
            editor.remove("vip");
        }
        editor.apply();
    }

    public boolean getAchtung() {
        return preferences.getBoolean("achtung", false);
    }

    public boolean getPushPeoples() {
        // The push flags read as true when unset, unlike the other boolean flags here, which
        // default to false.
        return preferences.getBoolean("push_peoples", true);
    }

    public boolean getPushVisitors() {
        return preferences.getBoolean("push_visitors", true);
    }

    public boolean getPushBirthday() {
        return preferences.getBoolean("push_birthday", true);
    }

    public boolean getPushSiteBonus() {
        return preferences.getBoolean("push_site_bonus", true);
    }

    public boolean getPushSiteGift() {
        return preferences.getBoolean("push_site_gift", true);
    }

    public int getTab() {
        // Index 0 when no tab was saved.
        return preferences.getInt("tab", 0);
    }

    public void setTab(int value) {
        preferences.edit().putInt("tab", value).apply();
    }

    public void setNewGuests(int value) {
        preferences.edit().putInt("new_guests", value).apply();
    }

    public boolean isReviewAnswered() {
        return preferences.getBoolean("review_answered", false);
    }

    public void setReviewAnswered(boolean value) {
        preferences.edit().putBoolean("review_answered", value).apply();
    }

    public long getReviewPostponedUntil() {
        // 0 when the review prompt was never postponed.
        return preferences.getLong("review_postponed_until", 0L);
    }

    public void setReviewPostponedUntil(long time) {
        preferences.edit().putLong("review_postponed_until", time).apply();
    }

    public void setLastUserVkid(int value) {
        preferences.edit().putInt("last_user_vkid", value).apply();
    }
}
