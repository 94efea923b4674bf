/*
 * Callback with no arguments, invoked to request picking a point on a map.
 */
package com.DradeNor.activity.quickfile.root.insert.listeners;

public interface OnPickPointOnMapListener {
    void onPickOnMap();
}
