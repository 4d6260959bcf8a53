package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The support request categories for a user who is not signed in: a plain screen with its title.
 */
public class FeedbackCategoriesUnauthActivity extends AppCompatActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, FeedbackCategoriesUnauthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_feedback);
    }
}
