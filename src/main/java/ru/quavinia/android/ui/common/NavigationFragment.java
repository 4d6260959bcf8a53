package ru.quavinia.android.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A screen shown inside the tabs: it tells a hosting NavigationListener when it is attached.
 */
public class NavigationFragment extends Fragment {

    private int progressMessage;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NavigationListener) {
            ((NavigationListener) context).onFragmentAttached(this);
        }
    }

    /** The text that {@link #showProgress()} shows from now on. */
    public void setProgressMessage(int messageId) {
        progressMessage = messageId;
    }

    /** Shows a progress dialog that can't be cancelled, until {@link #hideProgress()}. */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setCancelable(false);
        }
        if (progressMessage != 0) {
            progressDialog.setMessage(getString(progressMessage));
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
