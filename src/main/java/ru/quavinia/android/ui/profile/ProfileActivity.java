package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The own profile. The extras "confirm" (offer raising the profile) and "linkPath" (a short site
 * link to open) are read by the fragment.
 */
public class ProfileActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(newIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ProfileFragment())
                    .commit();
        }
    }
}
