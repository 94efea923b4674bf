// Stand-in for the WhirlyGlobe-Maply renderer (not served): image tiles read from an MBTiles file.
package com.mousebird.maply;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MBTilesImageSource implements QuadImageTileLayer.TileSource {
    public final CoordSystem coordSys = new SphericalMercatorCoordSystem();
    private final MBTiles mbTiles;

    public MBTilesImageSource(MBTiles mbTiles) { this.mbTiles = mbTiles; }

    @Override public int minZoom() { return mbTiles.getMinZoom(); }
    @Override public int maxZoom() { return mbTiles.getMaxZoom(); }
    @Override public int pixelsPerSide() { return 256; }
    @Override public boolean validTile(MaplyTileID tileID, Mbr mbr) { return true; }
    @Override public void clear(QuadImageTileLayerInterface layer) {}

    @Override public void startFetchForTile(QuadImageTileLayerInterface layer, MaplyTileID tileID, int frame) {
        byte[] data = mbTiles.getTileData(tileID);
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        layer.loadedTile(tileID, frame, bitmap == null ? null : new MaplyImageTile(bitmap));
    }
}
