/*
 * Creates the app-wide Google Analytics tracker from the ga_traker XML configuration and turns on
 * advertising ID collection; the static tracker exists only after init runs.
 */
package ru.quavinia.android.analytic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ru.damochka.android.R;

public class ApplicationAnalytics {

    private static Tracker tracker;

    public static void init(Application app) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        tracker = analytics.newTracker(R.xml.ga_traker);
        tracker.enableAdvertisingIdCollection(true);
    }

}
