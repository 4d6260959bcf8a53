/*
 * Shows one gift as a titleless dialog: its image is loaded with Glide, and its text appears only
 * when it is not empty. The gift and an isMy flag travel in the arguments bundle. The delete
 * buttons appear only when isMy is set and a listener was given before the view was built; the
 * text delete button also needs text. Clicks go straight to the listener, and the dialog keeps the
 * text view and its button so hideText can hide them later.
 */
package ru.quavinia.android.ui.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import ru.damochka.android.R;
import ru.quavinia.android.object.Gift;

/**
 * A received gift with its message. The owner's dialog offers deleting the gift or its message;
 * the dialog stays open until the listener closes it.
 */
public class GiftDialogFragment extends DialogFragment {

    public interface ActionListener {
        void onDeleteGift(Gift gift);

        void onDeleteText(Gift gift);
    }

    /**
     * Held in a field rather than in the arguments, so a dialog recreated by the system has no
     * listener and shows no delete buttons.
     */
    private ActionListener actionListener;
    private TextView textView;
    private View deleteTextButton;

    public static GiftDialogFragment newInstance(Gift gift, boolean isMy) {
        Bundle args = new Bundle();
        args.putParcelable("gift", gift);
        args.putBoolean("isMy", isMy);
        GiftDialogFragment fragment = new GiftDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Hides the message once it is being deleted. */
    public void hideText() {
        // Both views are assigned together in onCreateView, so before the view exists this does
        // nothing, and once textView is set deleteTextButton is too.
        if (textView != null) {
            textView.setVisibility(View.GONE);
            deleteTextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift, container, false);
        // The gift comes from the arguments as a Parcelable, so it is still there after the dialog
        // is recreated.
        Gift gift = requireArguments().getParcelable("gift");
        // Checked here because the click lambdas below call actionListener without a null check; a
        // button left GONE gets no clicks.
        boolean editable = requireArguments().getBoolean("isMy") && actionListener != null;

        ImageView image = view.findViewById(R.id.gift_image);
        Glide.with(this).load(gift.getImageUrl()).into(image);
        textView = view.findViewById(R.id.gift_text);
        textView.setText(gift.getText());
        // TextUtils.isEmpty treats null and "" alike, so a gift without a message hides both the
        // text and its delete button.
        boolean hasText = !TextUtils.isEmpty(gift.getText());
        textView.setVisibility(hasText ? View.VISIBLE : View.GONE);

        deleteTextButton = view.findViewById(R.id.gift_delete_text);
        deleteTextButton.setVisibility(editable && hasText ? View.VISIBLE : View.GONE);
        // The dialog does not dismiss itself; the listener decides whether to close it or call
        // hideText.
        deleteTextButton.setOnClickListener(v -> actionListener.onDeleteText(gift));
        View deleteButton = view.findViewById(R.id.gift_delete);
        deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(v -> actionListener.onDeleteGift(gift));
        return view;
    }
}
