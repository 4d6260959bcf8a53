package ru.quavinia.android.ui.raise;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * Raising the own profile in search, with the history of raises: a plain screen with its title.
 */
public class UpPositionActivityWithHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_up_position);
    }
}
