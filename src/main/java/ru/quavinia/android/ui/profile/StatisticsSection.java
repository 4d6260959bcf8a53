package ru.quavinia.android.ui.profile;

import android.view.View;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * The number of sympathies the user has received; nothing shows while it is unknown.
 */
public class StatisticsSection extends Section {

    private Integer count;

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    protected int getRowCount() {
        return count == null ? 0 : 1;
    }

    @Override
    protected int getRowLayout(int row) {
        return R.layout.item_section_text;
    }

    @Override
    protected void bindRow(View view, int row) {
        SectionViews.bindText(view, view.getContext().getString(R.string.statistics_sympathy, count), null);
    }
}
