package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class ReviewRepository {

    private static ReviewRepository instance;

    private final AppPreferences preferences;

    private final FirebaseRemoteConfig remoteConfig;

    private ReviewRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    public static ReviewRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new ReviewRepository(preferences, remoteConfig);
        }
        return instance;
    }
}
