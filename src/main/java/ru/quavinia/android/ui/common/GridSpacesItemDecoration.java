package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps around the cells of a grid whose ordinary items take itemSpan of spanCount spans;
 * wider items are laid out as one cell over the whole row.
 */
public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int itemSpan;
    private final int spanCount;
    private final boolean includeEdge;
    private final boolean includeTop;
    private final boolean includeBottom;

    /**
     * @param includeEdge   gaps also at the left and right edges
     * @param includeTop    a gap above the first row
     * @param includeBottom a gap below the last row
     */
    public GridSpacesItemDecoration(int spacing, int itemSpan, int spanCount, boolean includeEdge,
                                    boolean includeTop, boolean includeBottom) {
        this.spacing = spacing;
        this.itemSpan = itemSpan;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        this.includeTop = includeTop;
        this.includeBottom = includeBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int columns = spanCount / itemSpan;
        int column = 0;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanSize() >= spanCount) {
                columns = 1;
            } else {
                column = params.getSpanIndex() / itemSpan;
            }
        }
        if (includeEdge) {
            outRect.left = spacing - column * spacing / columns;
            outRect.right = (column + 1) * spacing / columns;
        } else {
            outRect.left = column * spacing / columns;
            outRect.right = spacing - (column + 1) * spacing / columns;
        }
        outRect.top = position == 0 && !includeTop ? 0 : spacing / 2;
        outRect.bottom = includeBottom && position == state.getItemCount() - 1 ? spacing : 0;
    }
}
