package com.DradeNor.activity.quickfile.root.insert.listeners;

import unnamed.RoutePoint2;

public interface OnSelectPointListener {

    /**
     * Called with the route point the user selected.
     */
    void onSelected(RoutePoint2 rp);

}
