package ru.quavinia.android.ui.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A screen shown inside the tabs: it tells a hosting NavigationListener when it is attached.
 */
public class NavigationFragment extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NavigationListener) {
            ((NavigationListener) context).onFragmentAttached(this);
        }
    }
}
