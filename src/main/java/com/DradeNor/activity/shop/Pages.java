/*
 * Shop tabs, whose ordinals are the tab positions 0, 1 and 2.
 */
package com.DradeNor.activity.shop;

public enum Pages {
    MEMBERSHIPS,
    CHARTS,
    PLATES;

    public static Pages getItemByPosition(int position) {
        if (MEMBERSHIPS.ordinal() == position) {
            return MEMBERSHIPS;
        }
        if (CHARTS.ordinal() == position) {
            return CHARTS;
        }
        // Any position other than 0 or 1, including negative or too-large values, falls back to
        // PLATES.
        return PLATES;

    }
}
