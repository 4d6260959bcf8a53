// Stand-in for the indicator library's RecyclerViewIndicator (com.kingfisher.easyviewindicator), which no registry here serves.
// One dot per item of a RecyclerView's adapter; the dot of the item at the list's centre is filled.
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private RecyclerView recyclerView;
    private int itemCount;
    private int selected;

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 6 * density;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                View centre = view.findChildViewUnder(view.getWidth() / 2f, view.getHeight() / 2f);
                int position = centre == null ? RecyclerView.NO_POSITION : view.getChildAdapterPosition(centre);
                if (position != RecyclerView.NO_POSITION && position != selected) {
                    selected = position;
                    invalidate();
                }
            }
        });
        forceUpdateItemCount();
    }

    /** Reads the adapter's item count again. */
    public void forceUpdateItemCount() {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        itemCount = adapter == null ? 0 : adapter.getItemCount();
        selected = Math.max(0, Math.min(selected, itemCount - 1));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(itemCount * 2 * radius + Math.max(0, itemCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = itemCount * 2 * radius + Math.max(0, itemCount - 1) * spacing;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int n = 0; n < itemCount; n++) {
            paint.setColor(n == selected ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
