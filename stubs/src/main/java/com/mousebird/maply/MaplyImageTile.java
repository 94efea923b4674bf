// Stand-in for the WhirlyGlobe-Maply renderer (not served): an image tile handed back to a tile layer.
package com.mousebird.maply;

import android.graphics.Bitmap;

public class MaplyImageTile {
    public final Bitmap bitmap;

    public MaplyImageTile(Bitmap bitmap) { this.bitmap = bitmap; }
}
