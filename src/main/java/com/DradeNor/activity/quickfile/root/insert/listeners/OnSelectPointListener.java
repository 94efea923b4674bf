/*
 * Callback that receives the route point chosen from a selection.
 */
package com.DradeNor.activity.quickfile.root.insert.listeners;

import com.dradenor.routeparser.model.IRoutePoint;

public interface OnSelectPointListener {

    void onSelected(IRoutePoint routePoint);

}
