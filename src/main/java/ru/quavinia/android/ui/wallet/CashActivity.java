/*
 * Host-only activity that places BuyCoinsFragment into the content area and sets no layout or
 * title of its own. newIntent and start open it with no extras.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The coins screen: hosts {@link BuyCoinsFragment}, which puts its own toolbar in as the action bar.
 */
public class CashActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, CashActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(newIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it would discard that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, BuyCoinsFragment.newInstance())
                    .commit();
        }
    }
}
