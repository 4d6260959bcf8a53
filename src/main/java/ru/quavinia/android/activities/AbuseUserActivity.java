/*
 * Shows AbuseUserFragment as the whole content view and passes it the intent's "login" extra,
 * which is null when the extra is absent.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.fragments.AbuseUserFragment;

/**
 * The abuse report about the user whose login is the extra "login".
 */
public class AbuseUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AbuseUserFragment.newInstance(getIntent().getStringExtra("login")))
                    .commit();
        }
    }
}
