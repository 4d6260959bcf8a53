package ru.quavinia.android.utils;

import android.content.Context;
import android.location.Location;

import ru.damochka.android.R;

/**
 * Distances for display.
 */
public class LocationUtils {

    /** The distance between two places in metres under a kilometre, else in kilometres; null while one is unknown. */
    public static String formatDistance(Context context, Location from, Location to) {
        if (from == null || to == null) {
            return null;
        }
        float metres = from.distanceTo(to);
        if (metres < 1000) {
            return context.getString(R.string.distance_m, Math.round(metres));
        }
        return context.getString(R.string.distance_km, metres / 1000f);
    }
}
