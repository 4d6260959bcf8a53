package ru.quavinia.android.ui.raise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * Raising the own profile in search: a plain screen with its title.
 */
public class UpPositionActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpPositionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_up_position);
    }
}
