/*
 * A NestedScrollView that leaves mostly horizontal drags to its children and also claims
 * two-pointer events. onInterceptTouchEvent keeps running totals of x and y movement from the last
 * down event and returns false once x exceeds y. Otherwise it intercepts when NestedScrollView
 * would or when exactly two pointers are down. onMeasure adds a second, exact measuring pass for
 * the children after the usual one.
 */
package com.DradeNor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class ScrollableNestedScrollView extends NestedScrollView {
    /**
     * These four fields carry the gesture state between calls; they are reset at each down event.
     */
    public float mYDistance;
    public float mLastY;
    public float mXDistance;
    public float mLastX;

    public ScrollableNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public ScrollableNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the usual measuring, every child is measured again at the size it got there,
        // inside this view's padding and, when taller than this view, at its full height, so that
        // it scrolls.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        final int action = ev.getAction();
        boolean isIntercept = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYDistance = mXDistance = 0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion still counts. For example,
                // moves of (+10, +2) then (-10, +2) total x 20 and y 4, so the drag stays with the
                // children.
                mXDistance += Math.abs(curX - mLastX);
                mYDistance += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                // Mostly horizontal drags are left to the children
                if (mXDistance > mYDistance) {
                    return false;
                }
        }

        // A down event, or a move that is not mostly horizontal, is intercepted when the base
        // class would or when exactly two pointers touch.
        return (super.onInterceptTouchEvent(ev) || ev.getPointerCount() == 2);
    }
}
