// Stand-in for the WhirlyGlobe-Maply renderer (not served): the shared paging of the quad tile layers: on the controller's layer thread, the tiles the
// view needs are fetched and those it no longer needs are unloaded.
package com.mousebird.maply;

import java.util.LinkedHashSet;
import java.util.Set;

abstract class QuadLayer extends Layer {
    static final long FRAME_MILLIS = 40;
    final MaplyBaseController control;
    final Set<MaplyTileID> tiles = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
    volatile boolean running;
    private final Runnable update = this::update;

    QuadLayer(MaplyBaseController control) { this.control = control; }

    abstract int minZoom();
    abstract int maxZoom();
    abstract void fetch(MaplyTileID tile);
    abstract void unload(MaplyTileID tile);
    abstract void clearAll();

    boolean active() { return running; }

    public LayerThread getLayerThread() { return control.layerThread; }

    public Mbr geoBoundsForTile(MaplyTileID tile) { return MaplyBaseController.tileBounds(tile); }

    @Override void start(MaplyBaseController c) {
        running = true;
        viewChanged();
    }

    @Override void viewChanged() {
        control.layerThread.handler.removeCallbacks(update);
        control.layerThread.handler.post(update);
    }

    @Override void stop() {
        running = false;
        control.layerThread.addTask(() -> {
            for (MaplyTileID tile : tiles.toArray(new MaplyTileID[0])) unload(tile);
            tiles.clear();
            clearAll();
        });
    }

    /** Looks at the tiles one frame after a change, as the renderer does per frame. */
    private void update() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        if (!active()) return;
        Set<MaplyTileID> wanted = control.visibleTiles(minZoom(), maxZoom());
        for (MaplyTileID tile : tiles.toArray(new MaplyTileID[0]))
            if (!wanted.contains(tile)) { tiles.remove(tile); unload(tile); }
        for (MaplyTileID tile : wanted)
            if (tiles.add(tile)) fetch(tile);
    }
}
