/*
 * Shows toasts on screen. The many named variants all forward to one of two show overloads, so
 * errors, warnings, info and success look identical and stay up for the long duration. Contact
 * toasts fill a string resource with the contact's full name.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.widget.Toast;

import ru.damochka.android.R;
import ru.quavinia.android.model.chat.ChatContact;

/**
 * Short messages on screen. Error, warning and success messages look alike.
 */
public class ToastHelper {

    /**
     * This is the text variant. Every wrapper that takes a string ends here with LENGTH_LONG.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes a string resource id, which Toast resolves itself.
     */
    public static void show(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Wrappers like this one only forward, so a change to show changes every one of them.
     */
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

    /**
     * With no text given, shows the done string resource.
     */
    public static void showSuccess(Context context) {
        show(context, R.string.done);
    }

    /**
     * The only variant that uses the short duration.
     */
    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int messageId) {
        show(context, messageId);
    }

    /**
     * Each contact action picks its own string resource and shares the formatting path below.
     */
    public static void showRestoredToast(Context context, String firstName, String lastName) {
        showContactToast(context, R.string.contact_restored, firstName, lastName);
    }

    public static void showDeletedToast(Context context, String firstName, String lastName) {
        showContactToast(context, R.string.contact_deleted, firstName, lastName);
    }

    public static void showRemovedFromFavoritesToast(Context context, String firstName, String lastName) {
        showContactToast(context, R.string.contact_removed_from_favorites, firstName, lastName);
    }

    public static void showAddedToFavoritesToast(Context context, String firstName, String lastName) {
        showContactToast(context, R.string.contact_added_to_favorites, firstName, lastName);
    }

    public static void showUnblockedToast(Context context, String firstName, String lastName) {
        showContactToast(context, R.string.contact_unblocked, firstName, lastName);
    }

    public static void showBlockedToast(Context context, String firstName, String lastName) {
        showContactToast(context, R.string.contact_blocked, firstName, lastName);
    }

    /** A toast about a contact, named by first and last name. */
    private static void showContactToast(Context context, int messageId, String firstName, String lastName) {
        // ChatContact.fullName joins the first and last name, and getString puts that into the
        // resource's format argument.
        show(context, context.getString(messageId, ChatContact.fullName(firstName, lastName)));
    }
}
