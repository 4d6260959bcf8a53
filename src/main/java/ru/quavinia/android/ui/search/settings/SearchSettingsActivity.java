package ru.quavinia.android.ui.search.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.damochka.android.R;

/**
 * The search settings: a plain screen with its title. The extras carry what its callers pass.
 */
public class SearchSettingsActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, String interestId) {
        return new Intent(context, SearchSettingsActivity.class)
                .putExtra("interestId", interestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_search_settings);
    }
}
