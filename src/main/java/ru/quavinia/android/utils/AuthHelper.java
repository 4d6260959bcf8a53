package ru.quavinia.android.utils;

import android.app.Activity;
import android.os.Bundle;

import ru.quavinia.android.Application;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Registration;

/**
 * Stores the session after a sign-in and opens the main screen, or drops it when the server
 * refuses it.
 */
public class AuthHelper {

    /** The result Bundle of a legacy request: "uid", "muid", "login" and "cookie". */
    public static void onAuthSuccessLegacy(Activity activity, Bundle resultData) {
        Application.getDataManager().saveAuthFromBundle(resultData);
        openMainScreen(activity);
    }

    public static void onBaseAuthSuccess(Activity activity, Login login) {
        Application.getDataManager().saveBaseAuth(login);
        openMainScreen(activity);
    }

    public static void onRegistrationSuccess(Activity activity, Registration registration) {
        Application.getDataManager().saveBaseAuth(registration);
        openMainScreen(activity);
    }

    /** Shows the message, forgets the session and goes back to the login screen. */
    public static void onSessionError(Activity activity, String message) {
        ToastHelper.showToastMessage(activity, message);
        Application.getDataManager().logout();
        activity.startActivity(IndexActivity.newIntent(activity));
        activity.finish();
    }

    private static void openMainScreen(Activity activity) {
        NavigationActivity.startWithTab(activity, 0);
        activity.finish();
    }
}
