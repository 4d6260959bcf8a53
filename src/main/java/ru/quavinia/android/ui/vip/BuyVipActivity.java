/*
 * VIP purchase screen that only sets its title. start opens it from any Context with no extras, so
 * onCreate has nothing to read.
 */
package ru.quavinia.android.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * Buying VIP status: a plain screen with its title.
 */
public class BuyVipActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyVipActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_buy_vip);
    }
}
