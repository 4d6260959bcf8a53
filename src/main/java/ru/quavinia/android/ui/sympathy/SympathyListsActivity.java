package ru.quavinia.android.ui.sympathy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The sympathy lists, with the mode the callers pass (1 received, 2 mutual, 3 sent). Shows its
 * title only.
 */
public class SympathyListsActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, int mode) {
        return new Intent(context, SympathyListsActivity.class).putExtra("mode", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.page_sympathy);
        setContentView(title);
    }
}
