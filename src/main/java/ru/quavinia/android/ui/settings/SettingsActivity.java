/*
 * App settings screen that only sets its title. start opens it from a fragment with no extras.
 */
package ru.quavinia.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * The app's settings: a plain screen with its title.
 */
public class SettingsActivity extends AppCompatActivity {

    public static void start(Fragment fragment) {
        // requireContext throws IllegalStateException if the fragment is detached, so call start
        // only while it is attached.
        fragment.startActivity(new Intent(fragment.requireContext(), SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_settings);
    }
}
