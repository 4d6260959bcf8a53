/*
 * A single text row bound through SectionViews.bindText. setText stores the text and marks the
 * section visible, so the section shows once the first text is set.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * The status line under the header. On the own profile a tap opens the status editor.
 */
public class StatusSection extends Section {

    private final boolean isMy;
    private final Runnable onEdit;
    private String text;

    public StatusSection(boolean isMy, Runnable onEdit) {
        this.isMy = isMy;
        this.onEdit = onEdit;
    }

    public void setText(String text) {
        this.text = text;
        setVisible(true);
    }

    @Override
    protected int getRowCount() {
        return 1;
    }

    @Override
    protected int getRowLayout(int row) {
        return R.layout.item_section_text;
    }

    @Override
    protected void bindRow(View view, int row) {
        // Another user's status gets a null listener, which bindText also turns into a
        // non-clickable view.
        SectionViews.bindText(view, text, isMy ? v -> onEdit.run() : null);
    }
}
