/*
 * Gives each section-starting row a gap of spacing pixels: above it normally, or below it when
 * reversed. The callback is asked once per adapter position, and the answer is cached in a
 * SparseBooleanArray, so callers must call reset when rows change to drop stale answers.
 */
package ru.quavinia.android.ui.widget;

import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space before each row that starts a section (in a reversed list, below it).
 */
public class SectionItemDecorator extends RecyclerView.ItemDecoration {

    public interface SectionCallback {
        boolean isSection(int position);
    }

    private final int spacing;
    private final boolean reversed;
    private final SectionCallback callback;
    private final SparseBooleanArray sections = new SparseBooleanArray();

    public SectionItemDecorator(int spacing, boolean reversed, SectionCallback callback) {
        this.spacing = spacing;
        this.reversed = reversed;
        this.callback = callback;
    }

    /** Forgets the remembered sections, e.g. after the rows changed. */
    public void reset() {
        sections.clear();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position and gets no offset.
        if (position == RecyclerView.NO_POSITION) return;
        int index = sections.indexOfKey(position);
        // For example, if position 5 is first asked and the callback returns true, later layouts
        // read true from the cache until reset, even if the callback would now say false.
        boolean section = index >= 0 ? sections.valueAt(index) : callback.isSection(position);
        sections.put(position, section);
        if (section) {
            // The offset goes below the row when reversed and above it otherwise.
            if (reversed) outRect.bottom = spacing;
            else outRect.top = spacing;
        }
    }
}
