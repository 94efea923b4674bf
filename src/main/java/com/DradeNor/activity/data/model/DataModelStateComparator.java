/*
 * Sorts data entries into a fixed order by remote file name, using a rank table filled once in a
 * static block. Names missing from the table, and empty names, rank Integer.MAX_VALUE and sort
 * after all listed ones.
 */
package com.DradeNor.activity.data.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Need to update each time new data list is added!
 */
public class DataModelStateComparator implements Comparator<DataModelState> {

    /**
     * Ranks 1 to 10, keyed by exact file name; lookups are case-sensitive.
     */
    public static final LinkedHashMap<String, Integer> ORDER_MAP;

    //Fill the map according to the order
    static {
        ORDER_MAP = new LinkedHashMap<>();
        ORDER_MAP.put("airports.sqlite.zip", 1);
        ORDER_MAP.put("airways.sqlite.zip", 2);
        ORDER_MAP.put("airways.mbtiles.zip", 3);
        ORDER_MAP.put("airways_nat.sqlite.zip", 4);
        ORDER_MAP.put("waypoints.sqlite.zip", 5);
        ORDER_MAP.put("User waypoints", 6);
        ORDER_MAP.put("vrp_points.sqlite.zip", 7);
        ORDER_MAP.put("countries.sqlite.zip", 8);
        ORDER_MAP.put("cities.sqlite.zip", 9);
        ORDER_MAP.put("airbp.sqlite.zip", 10);
    }

    public static int getCompareOrder(@NonNull String dataModelStateName) {
        // TextUtils.isEmpty also accepts null, so a null file name ranks last instead of throwing.
        if (TextUtils.isEmpty(dataModelStateName)) {
            return Integer.MAX_VALUE;
        } else {
            // unknown names are sorted last
            Integer order = ORDER_MAP.get(dataModelStateName);
            return order == null ? Integer.MAX_VALUE : order;
        }
    }

    @Override
    public int compare(DataModelState first, DataModelState second) {
        int order1 = getCompareOrder(first.getFileName());
        int order2 = getCompareOrder(second.getFileName());
        // Example: airports.sqlite.zip (1) against waypoints.sqlite.zip (5) gives -1, so airports
        // comes first. Two unlisted names both rank MAX_VALUE and compare equal, so a stable sort
        // such as List.sort keeps their input order.
        if (order1 < order2) {
            return -1;
        } else if (order1 > order2) {
            return 1;
        } else {
            return 0;
        }
    }
}
