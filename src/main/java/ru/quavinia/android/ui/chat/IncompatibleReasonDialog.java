package ru.quavinia.android.ui.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.damochka.android.R;

/**
 * Tells why the user can't write to this contact, with one action (a gift, a photo, VIP...) and a
 * close button.
 */
public class IncompatibleReasonDialog extends DialogFragment {

    private View.OnClickListener actionListener;
    private View.OnClickListener closeListener;

    public static IncompatibleReasonDialog newInstance(String reason, @StringRes int actionText) {
        Bundle args = new Bundle();
        args.putString("reason", reason);
        args.putInt("action_text", actionText);
        IncompatibleReasonDialog dialog = new IncompatibleReasonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setActionListener(View.OnClickListener listener) {
        actionListener = listener;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString("reason"))
                .setPositiveButton(args.getInt("action_text"), null)
                .setNegativeButton(R.string.close, null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (actionListener != null) actionListener.onClick(v);
            });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                dismiss();
                if (closeListener != null) closeListener.onClick(v);
            });
        });
        return dialog;
    }
}
