package ru.quavinia.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on screen. Error, warning and success messages look alike.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void showMessage(Context context, int messageId) {
        show(context, messageId);
    }

    public static void showToastMessage(Context context, String message) {
        show(context, message);
    }

    public static void showToast(Context context, int messageId) {
        show(context, messageId);
    }

    public static void showError(Context context, String message) {
        show(context, message);
    }

    public static void showError(Context context, int messageId) {
        show(context, messageId);
    }

    public static void showErrorMessage(Context context, String message) {
        show(context, message);
    }

    public static void showErrorToast(Context context, int messageId) {
        show(context, messageId);
    }

    public static void showWarning(Context context, int messageId) {
        show(context, messageId);
    }

    public static void showSuccess(Context context, String message) {
        show(context, message);
    }
}
