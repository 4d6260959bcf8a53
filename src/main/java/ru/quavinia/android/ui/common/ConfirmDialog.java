/*
 * Shows a message from layout dialog_confirm with up to two buttons. The setters only store the
 * message, button texts and listeners in fields, and onCreateView reads them once to fill the
 * view. They must therefore be called before the dialog is shown. Nothing is kept in arguments, so
 * a dialog the framework recreates gets the fields' defaults.
 */
package ru.quavinia.android.ui.common;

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

/**
 * A message with a positive and an optional negative button. A button runs its listener (if any)
 * and closes the dialog; a button without a text is not shown.
 */
public class ConfirmDialog extends DialogFragment {

    private CharSequence message;
    /**
     * A resource id of 0 means none. Any other value wins over the string set through
     * setMessage(String).
     */
    private int messageId;
    /**
     * A text id of 0 hides the button, and the same holds for negativeTextId.
     */
    private int positiveTextId;
    private View.OnClickListener positiveListener;
    private int negativeTextId;
    private View.OnClickListener negativeListener;

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageId(int messageId) {
        setMessage(messageId);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        positiveTextId = textId;
        positiveListener = listener;
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        negativeTextId = textId;
        negativeListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area. Theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView messageView = view.findViewById(R.id.confirm_message);
        // Because the resource id is checked first, a dialog given both keeps the id's text. A
        // dialog given neither sets a null text, leaving the view empty.
        if (messageId != 0) {
            messageView.setText(messageId);
        } else {
            messageView.setText(message);
        }
        bindButton(view.findViewById(R.id.confirm_positive), positiveTextId, positiveListener);
        bindButton(view.findViewById(R.id.confirm_negative), negativeTextId, negativeListener);
        return view;
    }

    private void bindButton(Button button, int textId, View.OnClickListener listener) {
        // With no text the button is removed from the layout with GONE, and its listener is never
        // attached.
        if (textId == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(textId);
        // The listener runs before dismiss, so it still sees the dialog attached. A null listener
        // just closes the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }
}
