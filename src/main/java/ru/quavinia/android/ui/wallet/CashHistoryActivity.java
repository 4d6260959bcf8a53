/*
 * Coin history screen that shows its title and an Up arrow. Up simply closes it. start opens it
 * from any Context with no extras.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.R;

/**
 * The coin history screen in its plain form: its title and an Up arrow.
 */
public class CashHistoryActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CashHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cash_history);
        // getSupportActionBar is null when the theme provides no action bar; in that case the Up
        // arrow is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen, returning to whatever started it; returning true marks the
        // navigation as handled.
        finish();
        return true;
    }
}
