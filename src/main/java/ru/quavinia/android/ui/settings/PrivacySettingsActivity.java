/*
 * Privacy settings screen that only sets its title. start opens it from any Context, and the
 * intent carries no extras.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The privacy settings: a plain screen with its title.
 */
public class PrivacySettingsActivity extends AppCompatActivity {

    /**
     * The intent holds nothing but the target class, so onCreate has no input to read.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacySettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_privacy_settings);
    }
}
