package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import ru.damochka.android.R;

/** Provisional (the nav screen owns it): offers the app's store page when this version is too old. */
public class CheckVersionHelper {

    public static void checkVersion(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.new_version_message)
                .setPositiveButton(R.string.new_version_update, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
