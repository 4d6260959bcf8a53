// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): play-services-analytics
// 17.0.0 ships its classes in play-services-analytics-impl, which no registry here serves. There is
// no analytics backend here: no hit is sent or recorded.
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
