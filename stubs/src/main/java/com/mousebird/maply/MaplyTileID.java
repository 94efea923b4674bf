// Stand-in for the WhirlyGlobe-Maply renderer (not served): a quad tile id; y counts from the south edge (TMS).
package com.mousebird.maply;

import java.util.Objects;

public class MaplyTileID {
    public int x, y, level;

    public MaplyTileID(int x, int y, int level) { this.x = x; this.y = y; this.level = level; }

    @Override public boolean equals(Object o) {
        return o instanceof MaplyTileID && ((MaplyTileID) o).x == x && ((MaplyTileID) o).y == y && ((MaplyTileID) o).level == level;
    }
    @Override public int hashCode() { return Objects.hash(x, y, level); }
    @Override public String toString() { return level + ": (" + x + "," + y + ")"; }
}
