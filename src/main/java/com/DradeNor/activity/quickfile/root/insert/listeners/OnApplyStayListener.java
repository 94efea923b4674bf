/*
 * Callback that receives a stay's time and duration, both as strings, when they are applied.
 */
package com.DradeNor.activity.quickfile.root.insert.listeners;

public interface OnApplyStayListener {

    void onApplyStayInfo(String time, String duration);

}
