// Stand-in for the WhirlyGlobe-Maply renderer (not served): what a tile source hands its image tiles back to.
package com.mousebird.maply;

public interface QuadImageTileLayerInterface {
    LayerThread getLayerThread();
    void loadedTile(MaplyTileID tileID, int frame, MaplyImageTile imageTile);
}
