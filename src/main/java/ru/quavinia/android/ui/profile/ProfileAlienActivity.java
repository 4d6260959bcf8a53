package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Another user's profile; "source" tells the server where the visit came from.
 */
public class ProfileAlienActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String login, String source) {
        return new Intent(context, ProfileAlienActivity.class)
                .putExtra("login", login)
                .putExtra("source", source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String source = getIntent().getStringExtra("source");
            String login = getIntent().getStringExtra("login");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, source != null
                            ? ProfileFragment.newInstanceWithSource(login, source)
                            : ProfileFragment.newInstance(login))
                    .commit();
        }
    }

    /**
     * The chat is started by this activity on the fragment's behalf, so its result is handed on to
     * the fragment, which reloads the profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
