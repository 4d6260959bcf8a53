/*
 * Keeps one shared instance holding the app preferences and the remote config. getInstance creates
 * it on the first call. Later calls return that same instance, and the arguments they pass are
 * ignored.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class AdsRepository {

    private static AdsRepository instance;

    private final AppPreferences preferences;

    private final FirebaseRemoteConfig remoteConfig;

    private AdsRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    public static AdsRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new AdsRepository(preferences, remoteConfig);
        }
        return instance;
    }
}
