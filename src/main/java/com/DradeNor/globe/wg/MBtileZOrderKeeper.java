/*
 * Gives each MBTile layer name a stable z-order number, counting from 1 in first-seen order, with
 * all access under one lock.
 */
package com.DradeNor.globe.wg;

import java.util.LinkedHashMap;

public class MBtileZOrderKeeper {
    public final LinkedHashMap<String, Integer> mZorderMBtile = new LinkedHashMap<>();
    public final Object mLock = new Object();

    public int saveMBtileZOrder(String mbtileLayerName) {
        synchronized (mLock) {
            if (!mZorderMBtile.containsKey(mbtileLayerName)) {
                // Example: the first name gets 1 and a second gets 2; asking for the first again
                // returns 1. This class never removes entries.
                mZorderMBtile.put(mbtileLayerName, mZorderMBtile.size() + 1);
            }

            return mZorderMBtile.get(mbtileLayerName);
        }
    }

}
