/*
 * ViewPager that ignores swipes and changes pages only through nextPage and previousPage, which
 * wrap around at both ends with a smooth scroll. Both touch overrides log the event and return
 * false, so the pager neither intercepts nor consumes touches, leaving them to its pages.
 */
package com.DradeNor.scratchpad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScratchpadViewPager extends ViewPager {

    /**
     * Built from the base class name, so these logs appear under the ViewPager tag.
     */
    public static final String LOG_TAG = ViewPager.class.getSimpleName();

    @SuppressWarnings("unused")
    public ScratchpadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ScratchpadViewPager(Context context) {
        super(context);
    }

    /**
     * Switches pages to the NEXT layout
     */

    public void nextPage() {
        final int currentItem = getCurrentItem();
        // Requires an adapter; with 3 pages, moving on from page 2 wraps to page 0.
        final int totalCount = getAdapter().getCount();
        if (currentItem + 1 >= totalCount) {
            setCurrentItem(0, true);
        } else {
            setCurrentItem(currentItem + 1, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(LOG_TAG, "gesture onInterceptTouchEvent event: " + ev.toString());
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(LOG_TAG, "gesture onTouchEvent");
        return false;
    }

    /**
     * Switches pages to the PREVIOUS layout
     */
    public void previousPage() {
        final int currentItem = getCurrentItem();
        final int totalCount = getAdapter().getCount();
        // With 3 pages, moving back from page 0 wraps to page 2.
        if (currentItem - 1 < 0) {
            setCurrentItem(totalCount - 1, true);
        } else {
            setCurrentItem(currentItem - 1, true);
        }
    }
}
