/*
 * Builds an AlertDialog around one EditText made in code, filled from the hint and text stored
 * before showing. OK passes the trimmed field text to the done listener, and Cancel only closes.
 * The settings live in fields that onCreateDialog reads, so they must be set before the dialog is
 * created.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.damochka.android.R;

/**
 * One text field with OK and Cancel; OK hands the trimmed text to the done listener.
 */
public class EditDialog extends DialogFragment {

    public interface OnDoneListener {
        void onDone(String text);
    }

    /**
     * A hint id of 0 means no hint, and a null text leaves the field empty.
     */
    private int hintId;
    private String text;
    private OnDoneListener onDoneListener;

    public static EditDialog newInstance() {
        return new EditDialog();
    }

    public void setHint(@StringRes int hintId) {
        this.hintId = hintId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOnDoneListener(OnDoneListener listener) {
        onDoneListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText field = new EditText(requireContext());
        if (hintId != 0) field.setHint(hintId);
        if (text != null) {
            field.setText(text);
            // Puts the cursor after the preset text, so for "abc" typing continues after the c.
            field.setSelection(text.length());
        }
        return new AlertDialog.Builder(requireContext())
                .setView(field)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // trim drops leading and trailing whitespace, so "  hi " arrives as "hi".
                    // Blank input arrives as an empty string, never null. Without a listener OK
                    // only closes the dialog.
                    if (onDoneListener != null) onDoneListener.onDone(field.getText().toString().trim());
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
