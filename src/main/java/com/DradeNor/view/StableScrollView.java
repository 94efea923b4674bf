/*
 * A ScrollView whose scrolling can be turned off with setScrollable. While scrolling is off, it
 * never intercepts touches meant for its children and it does not claim new down events.
 * IllegalArgumentException thrown by the base class's touch handling is caught and logged, and the
 * event is then reported as unhandled.
 */
package com.DradeNor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StableScrollView extends ScrollView{
    public boolean mScrollable = true;
    public StableScrollView(Context context) {
        super(context);
    }

    public StableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While scrolling is off, children receive every touch.
        if (mScrollable == false)
        {
            return false;
        }
        else
        {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mScrollable)
                {
                    return super.onTouchEvent(event);
                }
                else {
                    // Returning false for the down means the rest of that gesture is not sent to
                    // this view.
                    return mScrollable;
                }
            } else {
                // Events other than a down always reach the base class, so a gesture that began
                // while scrolling was on keeps scrolling.
                return super.onTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

}
