package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import ru.damochka.android.R;

/**
 * Binds the rows that the profile sections share: a header with its edit action, and a line of
 * text.
 */
final class SectionViews {

    private SectionViews() {
    }

    /** The edit action shows only when there is something to call. */
    static void bindHeader(View view, int titleRes, Runnable onEdit) {
        bindHeader(view, titleRes, R.string.edit, onEdit);
    }

    /** The same with the action labelled actionRes instead of edit. */
    static void bindHeader(View view, int titleRes, int actionRes, Runnable onEdit) {
        ((TextView) view.findViewById(R.id.section_title)).setText(titleRes);
        TextView edit = view.findViewById(R.id.section_edit);
        edit.setText(actionRes);
        edit.setVisibility(onEdit != null ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(onEdit != null ? v -> onEdit.run() : null);
    }

    static TextView bindText(View view, CharSequence text, View.OnClickListener onClick) {
        TextView textView = view.findViewById(R.id.section_text);
        textView.setText(text);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        textView.setOnClickListener(onClick);
        textView.setClickable(onClick != null);
        return textView;
    }
}
