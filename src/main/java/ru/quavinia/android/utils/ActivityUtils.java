/*
 * Static helper that adds a fragment to a container view in one transaction; the private
 * constructor blocks instances.
 */
package ru.quavinia.android.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        // commit() is asynchronous, so the fragment is not attached when this returns.
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
