package ru.quavinia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.damochka.android.R;
import ru.quavinia.android.utils.AppPreferences;

/**
 * The hidden admin panel: the web URL and the API address of an admin stand, which AppPreferences
 * then serves instead of the site's (an empty field goes back to the site). The API address takes
 * effect at the next start of the app.
 */
public class AppDebugHelper {

    private static AppDebugHelper instance;

    public static AppDebugHelper getInstance() {
        if (instance == null) {
            instance = new AppDebugHelper();
        }
        return instance;
    }

    public void openDebugConfig(Activity activity, Runnable onDone) {
        AppPreferences preferences = AppPreferences.getInstance();
        EditText webUrl = new EditText(activity);
        webUrl.setHint(R.string.debug_admin_web_url);
        webUrl.setText(preferences.getAdminWebUrl());
        EditText apiString = new EditText(activity);
        apiString.setHint(R.string.debug_admin_api_string);
        apiString.setText(preferences.getAdminApiString());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(webUrl);
        layout.addView(apiString);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.debug_config)
                .setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    preferences.setAdminWebUrl(emptyToNull(webUrl));
                    preferences.setAdminApiString(emptyToNull(apiString));
                    onDone.run();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static String emptyToNull(EditText field) {
        String text = field.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : text;
    }
}
