/*
 * Starts the photo viewer from a fragment for a result. Everything the viewer needs goes into
 * extras: start index, owner flag, login, name, age, the photo array, the hideBigPhoto string and
 * the single flag. onCreate sets only the title and reads none of them.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.object.Photo;

/**
 * A user's photos, one at a time: a plain screen with its title. The extras carry what its callers pass.
 */
public class PhotoViewerActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, int startIndex, boolean isMy, String login, String name, int age, Photo[] photos, String hideBigPhoto, int requestCode, boolean single) {
        // The Photo[] goes in through the Parcelable-array overload, so reading it back yields
        // Parcelable[] rather than Photo[].
        fragment.startActivityForResult(new Intent(fragment.requireContext(), PhotoViewerActivity.class)
                .putExtra("startIndex", startIndex)
                .putExtra("isMy", isMy)
                .putExtra("login", login)
                .putExtra("name", name)
                .putExtra("age", age)
                .putExtra("photos", photos)
                .putExtra("hideBigPhoto", hideBigPhoto)
                .putExtra("single", single), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_photo_viewer);
    }
}
