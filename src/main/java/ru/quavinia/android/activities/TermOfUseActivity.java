/*
 * Shows the title that matches the "type" extra and nothing else; start passes the type from any
 * Context.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The terms of use (type 1) or the privacy policy (type 2).
 */
public class TermOfUseActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "type";

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, TermOfUseActivity.class).putExtra(EXTRA_TYPE, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only type 2 picks the privacy title. A missing extra defaults to 1, so it and any other
        // value, 3 for example, get the terms of use title.
        setTitle(getIntent().getIntExtra(EXTRA_TYPE, 1) == 2 ? R.string.privacy_title : R.string.term_of_use_title);
    }
}
