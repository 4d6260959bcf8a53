/*
 * Shows and hides one progress dialog per view lifetime. The dialog is created on the first
 * showProgress, with the activity as its context, and cannot be cancelled by the user. The message
 * is kept in a field, so text set before the dialog exists is applied when it is built.
 * onDestroyView dismisses and drops the dialog, so the next view builds a fresh one.
 */
package ru.quavinia.android.ui.common;

import android.app.ProgressDialog;

import androidx.annotation.StringRes;

/**
 * A fragment that can cover its screen with a progress dialog showing a message.
 */
public class ProgressFragment extends BaseFragment {

    private ProgressDialog progressDialog;
    private String progressMessage;

    public void setProgressMessage(String message) {
        progressMessage = message;
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void showProgress(@StringRes int messageRes) {
        setProgressMessage(getString(messageRes));
        showProgress();
    }

    public void showProgress() {
        // Without an attached activity there is no context to build the dialog, so the call does
        // nothing.
        if (getActivity() == null) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(progressMessage);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity that is going away.
        hideProgress();
        progressDialog = null;
        super.onDestroyView();
    }
}
