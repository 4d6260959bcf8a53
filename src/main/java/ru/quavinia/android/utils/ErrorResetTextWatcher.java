/*
 * A TextWatcher that clears a TextInputLayout's error after any edit; the two other callbacks do
 * nothing.
 */
package ru.quavinia.android.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Removes the error of an input field as soon as its text is changed.
 */
public class ErrorResetTextWatcher implements TextWatcher {

    private final TextInputLayout layout;

    public ErrorResetTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The null check skips needless calls on each keystroke; setErrorEnabled(false) also turns
        // the error view off until an error is set again.
        if (layout.getError() != null) {
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }
}
