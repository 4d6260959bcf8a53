package ru.quavinia.android.widget;

import android.view.View;

/**
 * One part of a {@link SectionedRecyclerAdapter}: a run of rows, usually a header and its items.
 * A hidden section shows no rows.
 */
public abstract class Section {

    public enum State {
        ITEM,
        EMPTY
    }

    private State state = State.ITEM;
    private boolean visible = true;

    public void setState(State state) {
        this.state = state;
        this.visible = true;
    }

    public State getState() {
        return state;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The number of rows the section shows now. */
    protected abstract int getRowCount();

    /** The layout of a row; it is also the row's view type. */
    protected abstract int getRowLayout(int row);

    /** Whether a row spans the whole width: headers and full-width items. By default
     * every row does. */
    protected boolean isFullWidth(int row) {
        return true;
    }

    protected abstract void bindRow(View view, int row);
}
