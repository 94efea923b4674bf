// Stand-in for the WhirlyGlobe-Maply renderer (not served): a layer that pages tiles of app-made objects through its PagingInterface.
package com.mousebird.maply;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QuadPagingLayer extends QuadLayer {
    public interface PagingInterface {
        int minZoom();
        int maxZoom();
        void startFetchForTile(QuadPagingLayer layer, MaplyTileID tileID);
        void tileDidUnload(MaplyTileID tileID);
        void clear();
    }

    public final CoordSystem coordSys;
    public final PagingInterface pagingDelegate;
    public final Set<MaplyTileID> loaded = ConcurrentHashMap.newKeySet();
    /**
     * Importance, the fetch limit, single-level loading and the target zoom level are only stored
     * in this stub; paging always takes the visible tiles of one level, without weighing tiles by
     * importance or limiting concurrent fetches.
     */
    private int importance, simultaneousFetches = 1;
    private boolean singleLevelLoading, useTargetZoomLevel;

    public QuadPagingLayer(MaplyBaseController control, CoordSystem coordSys, PagingInterface pagingDelegate) {
        super(control);
        this.coordSys = coordSys;
        this.pagingDelegate = pagingDelegate;
    }

    public void tileDidLoad(MaplyTileID tileID) { if (tiles.contains(tileID)) loaded.add(tileID); }

    public int getImportance() { return importance; }
    public void setImportance(int importance) { this.importance = importance; }
    public void setImportance(double importance) { this.importance = (int) importance; }
    public void setSimultaneousFetches(int simultaneousFetches) { this.simultaneousFetches = simultaneousFetches; }
    public boolean getSingleLevelLoading() { return singleLevelLoading; }
    public void setSingleLevelLoading(boolean singleLevelLoading) { this.singleLevelLoading = singleLevelLoading; }
    public boolean getUseTargetZoomLevel() { return useTargetZoomLevel; }
    public void setUseTargetZoomLevel(boolean useTargetZoomLevel) { this.useTargetZoomLevel = useTargetZoomLevel; }

    @Override int minZoom() { return pagingDelegate.minZoom(); }
    @Override int maxZoom() { return pagingDelegate.maxZoom(); }
    @Override void fetch(MaplyTileID tile) { pagingDelegate.startFetchForTile(this, tile); }
    @Override void unload(MaplyTileID tile) { loaded.remove(tile); pagingDelegate.tileDidUnload(tile); }
    @Override void clearAll() { loaded.clear(); pagingDelegate.clear(); }
}
