package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * Edits one of the user's messages; a plain screen with its title.
 */
public class MessageEditActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, long muid, String text, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), MessageEditActivity.class);
        intent.putExtra("muid", muid);
        intent.putExtra("text", text);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.edit_message_title);
        setContentView(R.layout.activity_blank);
    }
}
