// Stand-in for Firebase Remote Config's FirebaseRemoteConfig, which no registry here serves.
// Serves the defaults read from the app's XML resource (<defaultsMap><entry><key/><value/></entry>).
// There is no config server: a fetch completes with no new values, so nothing is ever activated.
// A value that the config service would deliver is set for a run as the JVM system property of its
// key (e.g. -Dreview_enabled=true), which is read before the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** No setting changes what this stand-in does. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads the key/value entries of an XML resource of the application. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = applicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** Fetches from the config server; there is none, so nothing new is fetched. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** False, since no fetched values are waiting. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = System.getProperty(key, defaults.get(key));
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase(Locale.ROOT);
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y") || value.equals("on");
    }

    private static Context applicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new IllegalStateException("No application is running");
            }
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the application", e);
        }
    }
}
