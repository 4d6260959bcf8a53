package ru.quavinia.android.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * Buying VIP status, with the history of purchases: a plain screen with its title. The extras carry what its callers pass.
 */
public class BuyVipActivityWithHistory extends AppCompatActivity {

    public static Intent newIntent(Context context, String login, boolean isMy) {
        return new Intent(context, BuyVipActivityWithHistory.class)
                .putExtra("login", login)
                .putExtra("isMy", isMy);
    }

    public static void startForResult(Fragment fragment, String login, boolean isMy, String name, int requestCode) {
        fragment.startActivityForResult(newIntent(fragment.requireContext(), login, isMy)
                .putExtra("name", name), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_buy_vip);
    }
}
