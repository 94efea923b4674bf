package com.DradeNor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pushes the last row (the footer) down to the bottom of the list while the rows above it are
 * shorter than the list's height; a longer list leaves the footer right after the last row.
 */
public class StickyFooterItemDecoration extends RecyclerView.ItemDecoration {
    private int mRecyclerViewHeight;

    /**
     * @return true when the height changed, so the rows must be laid out again
     */
    public boolean setRecyclerViewHeight(int height) {
        if (height == mRecyclerViewHeight) return false;
        mRecyclerViewHeight = height;
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int count = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (position == RecyclerView.NO_POSITION || position != count - 1 || mRecyclerViewHeight <= 0 || lm == null) {
            return;
        }
        int rowsHeight = 0;
        int rows = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (child == view || childPosition == RecyclerView.NO_POSITION || childPosition >= count - 1) continue;
            rowsHeight += lm.getDecoratedMeasuredHeight(child);
            rows++;
        }
        // Some rows are off screen: the list is longer than the view.
        if (rows < count - 1) return;
        if (view.getMeasuredHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        int free = mRecyclerViewHeight - parent.getPaddingTop() - parent.getPaddingBottom()
                - rowsHeight - view.getMeasuredHeight();
        outRect.top = Math.max(0, free);
    }
}
