// Stand-in for the WhirlyGlobe-Maply renderer (not served): an MBTiles file (SQLite table tiles; rows count from the south, as MaplyTileID.y does).
package com.mousebird.maply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class MBTiles implements MapboxTileSource {
    private final File file;
    private SQLiteDatabase db;
    private int minZoom = 0, maxZoom = -1;

    public MBTiles(File file) { this.file = file; }

    private synchronized SQLiteDatabase open() {
        if (db == null && file != null && file.exists()) {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null)) {
                if (c.moveToFirst() && !c.isNull(0)) { minZoom = c.getInt(0); maxZoom = c.getInt(1); }
            }
        }
        return db;
    }

    @Override public int getMinZoom() { open(); return minZoom; }
    @Override public int getMaxZoom() { open(); return maxZoom; }

    @Override public synchronized byte[] getTileData(MaplyTileID tile) {
        SQLiteDatabase db = open();
        if (db == null) return null;
        try (Cursor c = db.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[]{String.valueOf(tile.level), String.valueOf(tile.x), String.valueOf(tile.y)})) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }
}
