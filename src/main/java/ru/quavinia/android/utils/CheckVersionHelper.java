package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.damochka.android.R;

public class CheckVersionHelper {

    /**
     * Remote config key: the lowest version code the server still serves.
     */
    private static final String MIN_VERSION_CODE = "min_version_code";

    /**
     * When the installed version is older than the remote config's minimum, offers the update in
     * the store. An absent or unreadable minimum offers nothing.
     */
    public static void checkVersion(Activity activity) {
        long minVersion;
        try {
            minVersion = Long.parseLong(FirebaseRemoteConfig.getInstance().getString(MIN_VERSION_CODE).trim());
        } catch (NumberFormatException e) {
            return;
        }
        long version;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (version >= minVersion || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.new_version_message)
                .setPositiveButton(R.string.new_version_update, (dialog, which) -> NavigationUtils.openInBrowser(activity,
                        Uri.parse("market://details?id=" + activity.getPackageName())))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
