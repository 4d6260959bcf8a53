package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * Setting the own place on a map: a plain screen with its title. The extras carry what its callers pass.
 */
public class PutOnMapActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, String address, double longitude, double latitude, boolean male, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), PutOnMapActivity.class)
                .putExtra("address", address)
                .putExtra("longitude", longitude)
                .putExtra("latitude", latitude)
                .putExtra("male", male), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_put_on_map);
    }
}
