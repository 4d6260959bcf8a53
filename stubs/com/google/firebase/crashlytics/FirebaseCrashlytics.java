// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): the oldest
// served firebase-crashlytics (18.4.3) needs firebase-common 20.3 and firebase-sessions, which cannot
// load beside firebase-messaging/iid 20.1.5 (firebase-common 19.3). There is no crash-report backend
// here: the collection switch is kept and its change written to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseCrashlytics", "Crashlytics collection enabled: " + collectionEnabled);
    }
}
