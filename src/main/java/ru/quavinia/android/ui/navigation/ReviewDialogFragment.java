package ru.quavinia.android.ui.navigation;

import android.net.Uri;

import ru.damochka.android.R;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.utils.NavigationUtils;

/**
 * The rate-the-app dialog; its ReviewPresenter decides what the buttons do.
 */
public class ReviewDialogFragment extends ConfirmDialog {

    private ReviewPresenter presenter;

    public ReviewDialogFragment() {
        setMessage(R.string.review_message);
        // A dialog restored after recreation has no presenter, so its buttons only close it.
        setPositiveButton(R.string.review_rate, v -> {
            if (presenter != null) {
                presenter.onRateClicked();
            }
        });
        setNegativeButton(R.string.review_later, v -> {
            if (presenter != null) {
                presenter.onLaterClicked();
            }
        });
    }

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    void setPresenter(ReviewPresenter presenter) {
        this.presenter = presenter;
    }

    void openStore() {
        NavigationUtils.openInBrowser(requireContext(), Uri.parse("market://details?id=" + requireContext().getPackageName()));
    }
}
