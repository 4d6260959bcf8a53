/*
 * Each Info is one cell: a title resource, its text, and whether it spans the row. getRowCount,
 * getRowLayout, isFullWidth and bindRow all branch on getState() == EMPTY and keep row 0 for the
 * header; otherwise row n shows items.get(n - 1). The own profile gets the edit action both in the
 * header and on the empty text.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * A titled list of "title: text" lines, two to a row unless a line is full-width. When empty, the
 * own profile shows a prompt that opens the editor.
 */
public class InfoSection extends Section {

    public static class Info {
        final int titleRes;
        final CharSequence text;
        final boolean full;

        private Info(int titleRes, CharSequence text, boolean full) {
            this.titleRes = titleRes;
            this.text = text;
            this.full = full;
        }

        /**
         * Cells made here are half-width. createFull lets the caller choose the width and accepts
         * a CharSequence, so styled text can be passed.
         */
        public static Info create(int titleRes, String text) {
            return new Info(titleRes, text, false);
        }

        public static Info createFull(int titleRes, CharSequence text, boolean full) {
            return new Info(titleRes, text, full);
        }
    }

    private final int titleRes;
    private final int emptyTextRes;
    private final boolean isMy;
    private final Runnable onEdit;
    private List<Info> items;

    public InfoSection(int titleRes, boolean isMy, List<Info> items, Runnable onEdit) {
        // An emptyTextRes of 0 means there is no empty-state text resource.
        this(titleRes, 0, isMy, items, onEdit);
    }

    public InfoSection(int titleRes, int emptyTextRes, boolean isMy, List<Info> items, Runnable onEdit) {
        this.titleRes = titleRes;
        this.emptyTextRes = emptyTextRes;
        this.isMy = isMy;
        // The list is kept as given here, while setItems stores a copy.
        this.items = items;
        this.onEdit = onEdit;
    }

    public void setItems(List<Info> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    protected int getRowCount() {
        // In the empty state this gives the header plus one prompt row, so 2; otherwise three
        // items give 4.
        return 1 + (getState() == State.EMPTY ? 1 : items.size());
    }

    @Override
    protected int getRowLayout(int row) {
        if (row == 0) {
            return R.layout.item_section_header;
        }
        return getState() == State.EMPTY ? R.layout.item_section_text : R.layout.item_section_info;
    }

    @Override
    protected boolean isFullWidth(int row) {
        // In the EMPTY state the short-circuit stops before items.get, so an empty list is never
        // indexed here.
        return row == 0 || getState() == State.EMPTY || items.get(row - 1).full;
    }

    @Override
    protected void bindRow(View view, int row) {
        if (row == 0) {
            SectionViews.bindHeader(view, titleRes, isMy ? onEdit : null);
        } else if (getState() == State.EMPTY) {
            // With emptyTextRes 0 the text is set to null, leaving a blank row. A tap opens the
            // editor only on the own profile.
            SectionViews.bindText(view, emptyTextRes != 0 ? view.getContext().getText(emptyTextRes) : null,
                    isMy ? v -> onEdit.run() : null);
        } else {
            Info info = items.get(row - 1);
            ((TextView) view.findViewById(R.id.info_title)).setText(info.titleRes);
            ((TextView) view.findViewById(R.id.info_text)).setText(info.text);
        }
    }
}
