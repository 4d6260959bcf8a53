/*
 * Opens a screen titled as the contacts editor. The caller passes the login and ProfileContacts as
 * extras; onCreate reads neither and sets no result.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.object.ProfileContacts;

/**
 * The contacts editor: a plain screen with its title. The extras carry what its callers pass.
 */
public class ProfileContactsEditActivity extends AppCompatActivity {

    /**
     * Starts the editor through the fragment, so the result comes back to that fragment's
     * onActivityResult with requestCode.
     */
    public static void startForResult(Fragment fragment, String login, ProfileContacts contacts, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ProfileContactsEditActivity.class)
                .putExtra("login", login)
                .putExtra("contacts", contacts), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_contacts_edit);
    }
}
