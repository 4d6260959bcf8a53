/*
 * Shows the chat with the login passed in the intent, and sends Back to that chat's overlays
 * before leaving the screen.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.utils.ActivityUtils;

/**
 * Hosts the chat with one contact (MessagesChatFragment). Back first closes an open emoji or
 * sticker panel or the enlarged image.
 */
public class ChatActivity extends CometActivity {

    /**
     * The login stored here is read back in onCreate and handed to the chat fragment.
     */
    public static Intent newIntent(Context context, String login) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("login", login);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // After recreation the fragment manager already holds the chat, so adding it only when
        // none is found avoids a second copy.
        if (fragment == null) {
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content,
                    MessagesChatFragment.newInstance(getIntent().getStringExtra("login")));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof MessagesChatFragment) {
            MessagesChatFragment chat = (MessagesChatFragment) fragment;
            // The enlarged image is checked first, so one Back press closes one overlay; the
            // activity handles Back itself only when neither is shown.
            if (chat.isExpandedImageShown()) {
                chat.hideExpandedImage();
                return;
            }
            if (chat.isPanelShown()) {
                chat.hidePanels();
                return;
            }
        }
        super.onBackPressed();
    }
}
