/*
 * Hosts ChatFilterFragment in a blank layout as its own screen, which start opens from any Context
 * and the toolbar home item closes.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.utils.ActivityUtils;

public class ChatFilterActivity extends AppCompatActivity {

    public static void start(final Context context) {
        Intent intent = new Intent(context, ChatFilterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment is added only when the container is empty, so after recreation the restored
        // fragment is kept instead of stacking a second one on top.
        if (fragment == null) {
            fragment = new ChatFilterFragment();
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up/home simply finishes this activity, returning to the previous screen.
            case android.R.id.home:
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
