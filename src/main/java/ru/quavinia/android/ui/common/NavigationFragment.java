package ru.quavinia.android.ui.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * A screen shown inside the tabs: it tells a hosting NavigationListener when it is attached.
 */
public class NavigationFragment extends ProgressFragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NavigationListener) {
            ((NavigationListener) context).onFragmentAttached(this);
        }
    }

    /** The text that {@link #showProgress()} shows from now on. */
    public void setProgressMessage(@StringRes int messageId) {
        setProgressMessage(getString(messageId));
    }
}
