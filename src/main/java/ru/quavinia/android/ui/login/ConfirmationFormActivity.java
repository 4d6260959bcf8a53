/*
 * Shows the confirmation text under a fixed title. startWithGender passes the gender, which may be
 * null, as the "gender" extra, but onCreate does not read it.
 */
package ru.quavinia.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The form a new user fills in to confirm the sign-up.
 */
public class ConfirmationFormActivity extends AppCompatActivity {

    public static void startWithGender(Context context, @Nullable String gender) {
        context.startActivity(new Intent(context, ConfirmationFormActivity.class).putExtra("gender", gender));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.confirmation_form_title);
        // The content is this single TextView built in code; no layout resource is inflated.
        TextView text = new TextView(this);
        text.setText(R.string.confirmation_form_text);
        setContentView(text);
    }
}
