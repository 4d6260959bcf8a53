package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;

/**
 * The editor of whom the user looks for: a plain screen with its title. The extras carry what its callers pass.
 */
public class ProfileInfoEditActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, Profile profile, User user, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ProfileInfoEditActivity.class)
                .putExtra("profile", profile)
                .putExtra("user", user), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_info_edit);
    }
}
