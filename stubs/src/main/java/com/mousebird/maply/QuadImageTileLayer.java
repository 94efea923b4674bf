// Stand-in for the WhirlyGlobe-Maply renderer (not served): a layer of image tiles from a TileSource, fetched while the layer is enabled.
package com.mousebird.maply;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuadImageTileLayer extends QuadLayer implements QuadImageTileLayerInterface {
    public interface TileSource {
        int minZoom();
        int maxZoom();
        int pixelsPerSide();
        boolean validTile(MaplyTileID tileID, Mbr mbr);
        void startFetchForTile(QuadImageTileLayerInterface layer, MaplyTileID tileID, int frame);
        void clear(QuadImageTileLayerInterface layer);
    }

    public enum ImageFormat { MaplyImageIntRGBA, MaplyImageUShort565, MaplyImageUShort4444, MaplyImageUShort5551 }

    public final CoordSystem coordSys;
    public final TileSource tileSource;
    final Map<MaplyTileID, Bitmap> images = new ConcurrentHashMap<>();
    /**
     * The image format, image depth, Y flip, importance scale, simultaneous fetch limit, pole
     * cover and edge handling settings are only stored in this stub and never affect paging or
     * drawing; the library uses them when it fetches and renders tiles.
     */
    private int drawPriority, imageDepth = 1, simultaneousFetches = 1;
    private float importanceScale = 1f;
    private volatile boolean enable = true;
    private boolean flipY = true, singleLevelLoading, useTargetZoomLevel, coverPoles, handleEdges;
    private ImageFormat imageFormat = ImageFormat.MaplyImageIntRGBA;

    public QuadImageTileLayer(MaplyBaseController control, CoordSystem coordSys, TileSource tileSource) {
        super(control);
        this.coordSys = coordSys;
        this.tileSource = tileSource;
    }

    @Override public void loadedTile(MaplyTileID tileID, int frame, MaplyImageTile imageTile) {
        if (imageTile != null && imageTile.bitmap != null && tiles.contains(tileID)) {
            images.put(tileID, imageTile.bitmap);
            control.invalidate();
        }
    }

    public boolean getEnable() { return enable; }
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (running) viewChanged();
    }
    public int getDrawPriority() { return drawPriority; }
    public void setDrawPriority(int drawPriority) { this.drawPriority = drawPriority; }
    public ImageFormat getImageFormat() { return imageFormat; }
    public void setImageFormat(ImageFormat imageFormat) { this.imageFormat = imageFormat; }
    public boolean getFlipY() { return flipY; }
    public void setFlipY(boolean flipY) { this.flipY = flipY; }
    public int getImageDepth() { return imageDepth; }
    public void setImageDepth(int imageDepth) { this.imageDepth = imageDepth; }
    public boolean isSingleLevelLoading() { return singleLevelLoading; }
    public void setSingleLevelLoading(boolean singleLevelLoading) { this.singleLevelLoading = singleLevelLoading; }
    public void setUseTargetZoomLevel(boolean useTargetZoomLevel) { this.useTargetZoomLevel = useTargetZoomLevel; }
    public void setCoverPoles(boolean coverPoles) { this.coverPoles = coverPoles; }
    public void setHandleEdges(boolean handleEdges) { this.handleEdges = handleEdges; }
    public void setSimultaneousFetches(int simultaneousFetches) { this.simultaneousFetches = simultaneousFetches; }
    public void setImportanceScale(float importanceScale) { this.importanceScale = importanceScale; }

    @Override boolean active() { return running && enable; }
    @Override int minZoom() { return tileSource.minZoom(); }
    @Override int maxZoom() { return tileSource.maxZoom(); }
    @Override void fetch(MaplyTileID tile) {
        if (tileSource.validTile(tile, geoBoundsForTile(tile))) tileSource.startFetchForTile(this, tile, -1);
    }
    @Override void unload(MaplyTileID tile) { images.remove(tile); }
    @Override void clearAll() { images.clear(); tileSource.clear(this); }
}
