/*
 * Declares a tile layer that is shown from a native long pointer and refreshed on demand.
 */
package com.DradeNor.globe.wg.layers;

public interface IWGLayerMBTile extends IWGLayer {
    void show(long pointer);
    void updateMBTile();
}
