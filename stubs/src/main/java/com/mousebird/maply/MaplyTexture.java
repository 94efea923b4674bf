// Stand-in for the WhirlyGlobe-Maply renderer (not served): a texture handle over a bitmap.
package com.mousebird.maply;

import android.graphics.Bitmap;

public class MaplyTexture {
    public final Bitmap bitmap;

    MaplyTexture(Bitmap bitmap) { this.bitmap = bitmap; }
}
