/*
 * Draws a divider over the top edge of each child currently laid out in the RecyclerView and
 * another just below its bottom margin, each spanning the list's width less its horizontal
 * padding.
 */
package com.DradeNor.activity.data.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class TopBottomDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable serves both dividers of every child, with its bounds moved before each draw.
     */
    public final Drawable mDivider;

    public TopBottomDividerItemDecoration(@NonNull final Context context, @DrawableRes final int id) {
        mDivider = ContextCompat.getDrawable(context, id);
    }

    /**
     * Painting after the children puts the dividers on top of item content. Each divider uses the
     * drawable's intrinsic height; for example, a child spanning 100 to 300 with an 8 px bottom
     * margin and a 2 px divider gets bars at 100 to 102 and 308 to 310.
     */
    @Override
    public void onDrawOver(@NonNull final Canvas canvas, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int topDividerTop = child.getTop();
            final int topDividerBottom = topDividerTop + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, topDividerTop, right, topDividerBottom);
            mDivider.draw(canvas);

            final int bottomDividerTop = child.getBottom() + params.bottomMargin;
            final int bottomDividerBottom = bottomDividerTop + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, bottomDividerTop, right, bottomDividerBottom);
            mDivider.draw(canvas);
        }
    }

}
