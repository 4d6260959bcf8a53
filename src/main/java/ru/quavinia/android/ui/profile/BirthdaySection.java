/*
 * A one-row section that binds the stored text with the tap listener given at construction,
 * through SectionViews.bindText.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * The birthday line of another user; a tap offers a gift.
 */
public class BirthdaySection extends Section {

    private final View.OnClickListener onClick;
    private String text;

    public BirthdaySection(View.OnClickListener onClick) {
        this.onClick = onClick;
        // The section starts hidden. setText only stores the text and does not change visibility.
        setVisible(false);
    }

    public void setText(String text) {
        this.text = text;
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
        SectionViews.bindText(view, text, onClick);
    }
}
