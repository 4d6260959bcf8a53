package ru.quavinia.android.ui.common;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * Base of list screens that cover themselves with a blocking "working" overlay while a change is
 * sent. setupGallery finds the overlay (loading_layout with loading_message) in the screen's view.
 */
public class GalleryFragment extends Fragment {

    private View loadingView;
    private TextView loadingMessage;

    public void setupGallery(View root) {
        loadingView = root.findViewById(R.id.loading_layout);
        loadingMessage = root.findViewById(R.id.loading_message);
    }

    public void showLoadingMessage(@StringRes int messageId) {
        if (loadingMessage != null) loadingMessage.setText(messageId);
    }

    public void showLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }
}
