package ru.quavinia.android.ui.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * Picks a photo to send to a contact; a plain screen with its title.
 */
public class ChatAttachFileActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, String login, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ChatAttachFileActivity.class);
        intent.putExtra("login", login);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.attach_file);
        setContentView(R.layout.activity_blank);
    }
}
