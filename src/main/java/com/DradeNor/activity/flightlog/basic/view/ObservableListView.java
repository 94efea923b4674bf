/*
 * A ListView that passes each change of its scroll position to one optional
 * OnScrollChangedListener. The framework's own handling runs first. This setOnScrollListener takes
 * an OnScrollChangedListener, so it is an overload and does not replace ListView's own
 * setOnScrollListener.
 */
package com.DradeNor.activity.flightlog.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ObservableListView extends ListView {

    public OnScrollChangedListener mOnScrollListener;

    public ObservableListView(final Context context) {
        super(context);
    }

    public ObservableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // The view's own scroll handling finishes before the listener gets the new offsets (l, t)
        // and the old ones (oldl, oldt).
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(final OnScrollChangedListener listener) {
        // Passing null detaches the listener; the null check in onScrollChanged then skips the
        // call.
        mOnScrollListener = listener;
    }
}
