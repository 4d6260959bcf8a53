/*
 * Edits a message. startForResult passes the muid and the current text, and onCreate puts the text
 * into the field only on first creation, because afterwards the EditText restores its own state.
 * Save trims the field and calls the messages repository, then observes the LiveData it returns
 * for as long as this activity lives. SUCCESS returns the muid and the server's htmlText; ERROR
 * shows a toast and keeps the screen open.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Edits one of the user's messages: saves the new text on the server and returns the message's
 * muid with its new htmlText.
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
        setContentView(R.layout.activity_message_edit);
        EditText field = findViewById(R.id.message_edit_field);
        if (savedInstanceState == null) {
            field.setText(getIntent().getStringExtra("text"));
        }
        // The text is trimmed before sending, so "  hi " is saved as "hi".
        findViewById(R.id.message_edit_save).setOnClickListener(v -> save(field.getText().toString().trim()));
    }

    private void save(String text) {
        // Falls back to muid 0 when the extra is missing.
        long muid = getIntent().getLongExtra("muid", 0);
        Injection.createMessagesRepository().editMessage(muid, text).observe(this, resource -> {
            // Null emissions and statuses other than SUCCESS and ERROR (the default branch) change
            // nothing.
            if (resource == null) return;
            switch (resource.status) {
                case SUCCESS:
                    // The returned htmlText is the text from the server's reply, not the text
                    // typed here.
                    setResult(RESULT_OK, new Intent().putExtra("muid", muid).putExtra("htmlText", resource.data.getText()));
                    finish();
                    break;
                case ERROR:
                    // A string resource id takes precedence over the plain message text when both
                    // are present.
                    if (resource.messageId != null) {
                        ToastHelper.showError(this, resource.messageId);
                    } else {
                        ToastHelper.showError(this, resource.message);
                    }
                    break;
                default:
                    break;
            }
        });
    }
}
