/*
 * Declares a layer that is refreshed on demand and filtered by an integer type.
 */
package com.DradeNor.globe.wg.layers;

public interface IWGLayerAirBP extends IWGLayer {
    void update();
    void showByType(int type);
}
