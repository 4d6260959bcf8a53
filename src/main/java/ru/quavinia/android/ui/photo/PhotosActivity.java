/*
 * Opens a screen that only sets its title to title_photos. It is started for a result from a
 * fragment, with the login, name and age put into the intent as extras.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * A user's albums: a plain screen with its title. The extras carry what its callers pass.
 */
public class PhotosActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, String login, String name, int age, int requestCode) {
        // The activity is started through the fragment, so its result is delivered to that
        // fragment's onActivityResult with the same requestCode.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), PhotosActivity.class)
                .putExtra("login", login)
                .putExtra("name", name)
                .putExtra("age", age), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_photos);
    }
}
