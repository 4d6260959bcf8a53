package ru.quavinia.android.ui.sympathy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The sympathy settings screen: hosts {@link SympathySettingsFragment}, whose apply item sits in
 * this activity's action bar; the fragment sets the result and finishes it after a save.
 */
public class SympathySettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sympathy_settings_title);
        if (savedInstanceState == null) {
            SympathySettingsFragment fragment = SympathySettingsFragment.newInstance();
            // The apply item is the screen's only way to save.
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
