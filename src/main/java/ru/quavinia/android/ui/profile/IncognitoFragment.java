/*
 * A message-only dialog built from the arguments that newInstance stores. The incognito_text
 * template is filled from them, and a single OK button dismisses the dialog.
 */
package ru.quavinia.android.ui.profile;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.damochka.android.R;
import ru.quavinia.android.utils.PluralHelper;

/**
 * Explains that another user browses incognito.
 */
public class IncognitoFragment extends DialogFragment {

    /**
     * The values go into the fragment arguments, so the dialog can be rebuilt after the framework
     * re-creates the fragment.
     */
    public static IncognitoFragment newInstance(String login, String name, String sex, String hideBigPhoto) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("name", name);
        args.putString("sex", sex);
        args.putString("hideBigPhoto", hideBigPhoto);
        IncognitoFragment fragment = new IncognitoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.incognito_title)
                .setMessage(PluralHelper.format(getString(R.string.incognito_text),
                        new String[]{args.getString("sex"), args.getString("name")}))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
