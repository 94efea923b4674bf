// Stand-in for the WhirlyGlobe-Maply renderer (not served): a source of raw tile data.
package com.mousebird.maply;

public interface MapboxTileSource {
    int getMinZoom();
    int getMaxZoom();
    byte[] getTileData(MaplyTileID tileID);
}
