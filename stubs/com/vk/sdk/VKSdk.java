// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK sign-in is an outside service:
// no VK login can succeed here, so no access token ever exists; a login ends in an error.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {

    static final int AUTH_REQUEST_CODE = 10485;

    private VKSdk() {
    }

    public static VKSdk initialize(Context context) {
        // No VK token is stored here to wake a session from.
        return new VKSdk();
    }

    /** Opens the sign-in screen; its result comes back through onActivityResult. */
    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), AUTH_REQUEST_CODE);
    }

    /** Returns false for a result that is not the sign-in's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        // The sign-in screen never hands back a token here.
        callback.onError(new VKError(VKError.VK_CANCELED));
        return true;
    }
}
