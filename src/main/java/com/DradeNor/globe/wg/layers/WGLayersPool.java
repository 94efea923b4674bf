/*
 * Registry that stores at most one layer per string key, shared across threads through a
 * concurrent map.
 */
package com.DradeNor.globe.wg.layers;

import com.DradeNor.globe.rr.enums.GlobeLayer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WGLayersPool {

    /**
     * Initial capacity is twice the number of GlobeLayer values, so registering every enum layer
     * does not trigger a resize.
     */
    public final ConcurrentMap<String, IWGLayer> mLayers = new ConcurrentHashMap<>(GlobeLayer.values().length * 2);

    public IWGLayer getLayer(GlobeLayer layer) {
        return mLayers.get(layer.name());
    }

    /**
     * Keys by the enum name, so getLayer(GlobeLayer.X) and getLayer("X") return the same entry.
     * putIfAbsent keeps the first layer stored; a later put under the same key is ignored rather
     * than replacing it.
     */
    public void putLayer(GlobeLayer globeLayer, IWGLayer layer) {
        mLayers.putIfAbsent(globeLayer.name(), layer);
    }

    public IWGLayer getLayer(String tag) {
        return mLayers.get(tag);
    }

    public void putLayer(String tag, IWGLayer layer) {
        mLayers.putIfAbsent(tag, layer);
    }
}
