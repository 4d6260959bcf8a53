package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.R;

/**
 * The payment screen of one payment method in its plain form: its title and an Up arrow. The
 * method's id comes in the extra "method_id".
 */
public class PurchaseActivity extends AppCompatActivity {

    public static void start(Context context, String methodId) {
        context.startActivity(new Intent(context, PurchaseActivity.class).putExtra("method_id", methodId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.purchase_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
