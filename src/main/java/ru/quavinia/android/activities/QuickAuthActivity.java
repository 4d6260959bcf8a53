package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * Sign-in by a one-time link ("auth_key", then "back_to").
 */
public class QuickAuthActivity extends AppCompatActivity {

    public static void start(Context context, String authKey, String backTo) {
        context.startActivity(new Intent(context, QuickAuthActivity.class)
                .putExtra("auth_key", authKey)
                .putExtra("back_to", backTo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.quick_auth_title);
    }
}
