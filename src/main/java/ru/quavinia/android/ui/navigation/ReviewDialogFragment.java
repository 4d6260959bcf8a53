package ru.quavinia.android.ui.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.damochka.android.R;
import ru.quavinia.android.utils.NavigationUtils;

/**
 * The rate-the-app dialog; its ReviewPresenter decides what the buttons do.
 */
public class ReviewDialogFragment extends DialogFragment {

    private ReviewPresenter presenter;

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    void setPresenter(ReviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) view.findViewById(R.id.confirm_message)).setText(R.string.review_message);
        Button rate = view.findViewById(R.id.confirm_positive);
        rate.setText(R.string.review_rate);
        rate.setOnClickListener(v -> {
            // A dialog restored after recreation has no presenter, so it only closes.
            if (presenter != null) {
                presenter.onRateClicked();
            }
            dismiss();
        });
        Button later = view.findViewById(R.id.confirm_negative);
        later.setText(R.string.review_later);
        later.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.onLaterClicked();
            }
            dismiss();
        });
        return view;
    }

    void openStore() {
        NavigationUtils.openInBrowser(requireContext(), Uri.parse("market://details?id=" + requireContext().getPackageName()));
    }
}
