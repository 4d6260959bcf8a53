package ru.quavinia.android.utils;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.Application;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.login.IndexActivity;

public class LogoutHelper {

    /**
     * Forgets the session and opens the login screen in place of the app's screens.
     *
     * @param tag names the screen the user logged out from, in the log
     */
    public static void logout(Fragment fragment, String tag, Param analyticsParam) {
        Crashlytics.log(Log.INFO, tag, "logout");
        AnalyticsUtils.logEvent("logout", analyticsParam);
        Application.getDataManager().logout();
        final Activity activity = fragment.requireActivity();
        activity.startActivity(IndexActivity.newIntent(activity));
        activity.finish();
    }
}
