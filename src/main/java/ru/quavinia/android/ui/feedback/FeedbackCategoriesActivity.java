/*
 * Opens the support categories screen. createIntent builds an explicit intent with no extras or
 * flags, start launches it from the given context, and onCreate only sets the feedback title.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The support request categories: a plain screen with its title.
 */
public class FeedbackCategoriesActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackCategoriesActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_feedback);
    }
}
