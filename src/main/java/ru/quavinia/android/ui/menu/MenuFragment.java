/*
 * The menu tab's view is a single TextView, built in code, that shows the tab_menu string; no
 * layout is inflated and no state is kept.
 */
package ru.quavinia.android.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * The menu tab; it shows its title only.
 */
public class MenuFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater's context is used so the view is built with the fragment's themed context.
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.tab_menu);
        return title;
    }
}
