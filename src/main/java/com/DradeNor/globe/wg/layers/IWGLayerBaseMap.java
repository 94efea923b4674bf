/*
 * Declares a base-map layer whose only extra operation is a refresh.
 */
package com.DradeNor.globe.wg.layers;

public interface IWGLayerBaseMap extends IWGLayer {
    void updateBaseMap();
}
