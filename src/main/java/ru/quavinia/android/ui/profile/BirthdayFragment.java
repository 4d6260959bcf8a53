/*
 * Builds an alert dialog from the arguments that newInstance stores. The title joins the name and
 * age, and the message is the birthday_dialog template filled with a sex marker and the formatted
 * birthday. A caller attaches the gift action with setOnSendGiftListener before the dialog is
 * created; without it the dialog shows only the cancel button.
 */
package ru.quavinia.android.ui.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.damochka.android.R;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.UserUtil;

/**
 * Tells of another user's coming birthday and offers a gift.
 */
public class BirthdayFragment extends DialogFragment {

    /**
     * This listener is not part of the arguments, so a fragment re-created by the framework starts
     * with it null and builds its dialog without the gift button.
     */
    private View.OnClickListener onSendGiftListener;

    public static BirthdayFragment newInstance(String name, boolean male, String birthday, int age) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("male", male);
        args.putString("birthday", birthday);
        args.putInt("age", age);
        BirthdayFragment fragment = new BirthdayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSendGiftListener(View.OnClickListener onSendGiftListener) {
        this.onSendGiftListener = onSendGiftListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The first template argument is "b" when the male flag is true and "g" otherwise. The
        // second is the birthday as UserUtil formats it for this context.
        String message = PluralHelper.format(getString(R.string.birthday_dialog), new String[]{
                args.getBoolean("male") ? "b" : "g",
                UserUtil.formatBirthday(requireContext(), args.getString("birthday"))});
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(UserUtil.formatNameWithAge(requireContext(), args.getString("name"), args.getInt("age")))
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null);
        // The listener is checked only at creation time, so setting it after the dialog is built
        // adds no button.
        if (onSendGiftListener != null) {
            builder.setPositiveButton(R.string.send_gift,
                    (dialog, which) -> onSendGiftListener.onClick(((AlertDialog) dialog).getButton(which)));
        }
        return builder.create();
    }
}
