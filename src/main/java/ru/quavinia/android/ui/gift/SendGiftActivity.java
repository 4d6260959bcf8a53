/*
 * Opens the gift-sending screen with "login", "photoUrl" and "sex" extras. It can be started
 * plainly from a context, or from a fragment for a result under the caller's request code. Both
 * paths use the private newIntent, so the extra keys stay the same. onCreate sets only the title
 * and reads no extra.
 */
package ru.quavinia.android.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * Choosing and sending a gift to a user: a plain screen with its title. The extras carry what its callers pass.
 */
public class SendGiftActivity extends AppCompatActivity {

    public static void start(Context context, String login, String photoUrl, String sex) {
        context.startActivity(newIntent(context, login, photoUrl, sex));
    }

    public static void startForResult(Fragment fragment, String login, String photoUrl, String sex, int requestCode) {
        // requireContext throws if the fragment is not attached, so this must be called while it
        // is.
        fragment.startActivityForResult(newIntent(fragment.requireContext(), login, photoUrl, sex), requestCode);
    }

    private static Intent newIntent(Context context, String login, String photoUrl, String sex) {
        return new Intent(context, SendGiftActivity.class)
                .putExtra("login", login)
                .putExtra("photoUrl", photoUrl)
                .putExtra("sex", sex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_send_gift);
    }
}
