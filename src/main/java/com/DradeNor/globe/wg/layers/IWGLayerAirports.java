/*
 * Declares an airports layer that is refreshed on demand and filtered by an integer mask.
 */
package com.DradeNor.globe.wg.layers;

public interface IWGLayerAirports extends IWGLayer {
    void update();
    void showByType(int airportsMask);
}
