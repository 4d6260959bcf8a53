/*
 * Opens a screen titled as the property editor. The caller passes a Profile and the login as
 * extras; onCreate reads neither and sets no result.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.object.Profile;

/**
 * The property editor: a plain screen with its title. The extras carry what its callers pass.
 */
public class ProfilePropertyEditActivity extends AppCompatActivity {

    /**
     * The result returns to the fragment's onActivityResult under requestCode.
     */
    public static void startForResult(Fragment fragment, Profile profile, String login, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ProfilePropertyEditActivity.class)
                .putExtra("profile", profile)
                .putExtra("login", login), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_property_edit);
    }
}
