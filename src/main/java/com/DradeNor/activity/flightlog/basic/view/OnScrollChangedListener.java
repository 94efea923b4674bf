/*
 * A callback that gets the scrolled view together with its new and old scroll offsets.
 */
package com.DradeNor.activity.flightlog.basic.view;

import android.view.View;

public interface OnScrollChangedListener {
    public void onScrollChanged(View who, int l, int t, int oldl, int oldt);
}
