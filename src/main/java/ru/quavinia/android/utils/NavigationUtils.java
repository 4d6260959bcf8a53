package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;

public class NavigationUtils {

    private static final String TAG = "NavigationUtils";

    /**
     * Opens another user's profile from a push or a link. The profile's source is the link's
     * "source" parameter followed by the suffix (e.g. "mail-push"), or the bare suffix word
     * ("push") when the link has none.
     */
    public static void openProfile(Activity activity, String login, Uri uri, String sourceSuffix) {
        String source = uri.getQueryParameter("source");
        source = TextUtils.isEmpty(source) ? sourceSuffix.replaceFirst("^-", "") : source + sourceSuffix;
        activity.startActivity(ProfileAlienActivity.newIntent(activity, login, source));
    }

    public static void openProfile(Context context, String login, NavigationSource source) {
        context.startActivity(ProfileAlienActivity.newIntent(context, login, source.getValue()));
    }

    /**
     * The chat's result comes back to the activity under the request code.
     */
    public static void openChat(Activity activity, String login, int requestCode) {
        activity.startActivityForResult(ChatActivity.newIntent(activity, login), requestCode);
    }

    public static void openChat(Activity activity, ChatContact contact) {
        activity.startActivity(ChatActivity.newIntent(activity, contact.getLogin()));
    }

    /**
     * A site link that the app has a screen for opens that screen; any other link opens in the
     * browser.
     */
    public static void openUri(Context context, Uri uri) {
        if (LinkUtils.isOwnLink(uri) && DeeplinkProcessor.getInstance().handleDeeplink(context, false, uri)) {
            return;
        }
        openInBrowser(context, uri);
    }

    public static void openInBrowser(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + uri, e);
        }
    }
}
