/*
 * Supplies the title string resources and new fragments for the search and sympathy pages through
 * one lazily created shared instance.
 */
package ru.quavinia.android;

import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.sympathy.SympathyFragment;

public class AppTheme {

    private static AppTheme instance;

    public static AppTheme getInstance() {
        if (instance == null) {
            // The shared instance is an AppThemeImpl, so any overrides it has replace these
            // defaults for every caller.
            instance = new AppThemeImpl();
        }
        return instance;
    }

    public int getSearchTitle() {
        return R.string.search_title;
    }

    public Fragment createSearchFragment() {
        return SearchFragment.newInstance();
    }

    public int getSympathyTitle() {
        return R.string.page_sympathy;
    }

    public Fragment createSympathyFragment() {
        return new SympathyFragment();
    }

}
