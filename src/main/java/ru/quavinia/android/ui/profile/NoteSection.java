package ru.quavinia.android.ui.profile;

import android.view.View;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * A titled text, such as "about me". On the own profile the edit action and a tap on the text open
 * the editor.
 */
public class NoteSection extends Section {

    private final int titleRes;
    private final boolean isMy;
    private final Runnable onEdit;
    private String text;

    public NoteSection(int titleRes, boolean isMy, Runnable onEdit) {
        this.titleRes = titleRes;
        this.isMy = isMy;
        this.onEdit = onEdit;
    }

    public void setText(String text) {
        this.text = text;
        setVisible(true);
    }

    @Override
    protected int getRowCount() {
        return 2;
    }

    @Override
    protected int getRowLayout(int row) {
        return row == 0 ? R.layout.item_section_header : R.layout.item_section_text;
    }

    @Override
    protected void bindRow(View view, int row) {
        if (row == 0) {
            SectionViews.bindHeader(view, titleRes, isMy ? onEdit : null);
        } else {
            SectionViews.bindText(view, text, isMy ? v -> onEdit.run() : null);
        }
    }
}
