/*
 * Opens the competition screen. newIntent puts the given title and link into the "title" and
 * "link" extras, and start simply launches that intent from the context. onCreate sets only the
 * fixed competition title resource and reads neither extra.
 */
package ru.quavinia.android.ui.contest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * A competition's page: a plain screen with its title. The extras carry what its callers pass.
 */
public class CompetitionActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String title, String link) {
        return new Intent(context, CompetitionActivity.class)
                .putExtra("title", title)
                .putExtra("link", link);
    }

    public static void start(Context context, String title, String link) {
        context.startActivity(newIntent(context, title, link));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_competition);
    }
}
