/*
 * Keeps the rating prompt's state: the on switch is read from the remote config each time, while
 * the answer flag and the postpone deadline live in the app preferences. Callers read these values
 * and decide when to ask.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

import ru.quavinia.android.utils.AppPreferences;

/**
 * Whether to ask for a store rating: the remote config turns it on, the preferences keep the
 * user's answer and how long "later" puts it off.
 */
public class ReviewRepository {

    private static final String REVIEW_ENABLED = "review_enabled";

    /**
     * 7 days in milliseconds, 604,800,000.
     */
    private static final long POSTPONE_MILLIS = TimeUnit.DAYS.toMillis(7);

    private static ReviewRepository instance;

    private final AppPreferences preferences;

    private final FirebaseRemoteConfig remoteConfig;

    private ReviewRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    /**
     * The first call fixes both dependencies; arguments of later calls are ignored.
     */
    public static ReviewRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new ReviewRepository(preferences, remoteConfig);
        }
        return instance;
    }

    public boolean isReviewEnabled() {
        return remoteConfig.getBoolean(REVIEW_ENABLED);
    }

    public boolean isReviewAnswered() {
        return preferences.isReviewAnswered();
    }

    public void setReviewAnswered() {
        preferences.setReviewAnswered(true);
    }

    public long getReviewPostponedUntil() {
        return preferences.getReviewPostponedUntil();
    }

    /**
     * The deadline is taken from the current clock and overwrites any earlier one. For example,
     * postponing at 1,000 ms stores 604,801,000.
     */
    public void postponeReview() {
        preferences.setReviewPostponedUntil(System.currentTimeMillis() + POSTPONE_MILLIS);
    }
}
