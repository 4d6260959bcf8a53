/*
 * Editing screen for profile interests that only sets its title when created. startForResult packs
 * the interests array and the login into the extras and launches the screen from a fragment, so
 * that fragment's onActivityResult gets the outcome under requestCode.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.object.ProfileInterest;

/**
 * The interests editor: a plain screen with its title. The extras carry what its callers pass.
 */
public class ProfileInterestsEditActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, ProfileInterest[] interests, String login, int requestCode) {
        // requireContext throws IllegalStateException if the fragment is detached, so call this
        // only while it is attached.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ProfileInterestsEditActivity.class)
                .putExtra("interests", interests)
                .putExtra("login", login), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_interests_edit);
    }
}
