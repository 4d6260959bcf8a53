/*
 * Builds an AlertDialog from string resource ids set before it is shown; an id of 0 leaves out
 * that title, message or button. Buttons are created with null listeners and rebound when the
 * dialog is shown. That way the caller's listener runs first and the dialog is dismissed
 * afterwards.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A question with a positive and a negative button. A button's listener, when given, runs before
 * the dialog closes.
 */
public class QuestionDialog extends DialogFragment {

    private int titleId;
    private int messageId;
    private int positiveTextId;
    private int negativeTextId;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public static QuestionDialog newInstance() {
        return new QuestionDialog();
    }

    public void setTitle(@StringRes int titleId) {
        this.titleId = titleId;
    }

    public void setMessage(@StringRes int messageId) {
        this.messageId = messageId;
    }

    /**
     * Same effect as setMessage: both store the one message id that onCreateDialog reads.
     */
    public void setMessageId(@StringRes int messageId) {
        this.messageId = messageId;
    }

    public void setPositiveButton(@StringRes int textId, View.OnClickListener listener) {
        positiveTextId = textId;
        positiveListener = listener;
    }

    public void setNegativeButton(@StringRes int textId, View.OnClickListener listener) {
        negativeTextId = textId;
        negativeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (titleId != 0) builder.setTitle(titleId);
        if (messageId != 0) builder.setMessage(messageId);
        // The null listener only makes the builder add the button; its click handling is replaced
        // in the show listener below.
        if (positiveTextId != 0) builder.setPositiveButton(positiveTextId, null);
        if (negativeTextId != 0) builder.setNegativeButton(negativeTextId, null);
        AlertDialog dialog = builder.create();
        // The dialog's buttons can only be looked up once it is shown, so the listeners are bound
        // from the show listener.
        dialog.setOnShowListener(d -> {
            bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
            bind(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
        });
        return dialog;
    }

    private void bind(View button, View.OnClickListener listener) {
        // Guards against getButton returning no view for that button.
        if (button == null) return;
        // Setting the button's own click listener replaces the dialog's built-in click handling,
        // so the caller's listener runs first and dismiss follows; with a null listener the click
        // only closes the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
    }
}
