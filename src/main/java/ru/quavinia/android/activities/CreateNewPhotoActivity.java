/*
 * Sets only the screen's title; start opens it from any Context with no extras.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * Adding a new photo: a plain screen with its title.
 */
public class CreateNewPhotoActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CreateNewPhotoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_create_photo);
    }
}
