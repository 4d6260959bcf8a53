/*
 * Search tab fragment whose whole view is a single TextView showing the search title.
 */
package ru.quavinia.android.ui.search;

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
 * The search tab; it shows its title only.
 */
public class SearchFragment extends Fragment {

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The TextView is built in code from the inflater's context, so no layout resource is
        // inflated and neither the container nor the saved state is used.
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.search_title);
        return title;
    }
}
