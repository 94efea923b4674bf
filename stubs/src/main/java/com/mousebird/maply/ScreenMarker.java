// Stand-in for the WhirlyGlobe-Maply renderer (not served): a marker drawn at a geographic point at a fixed screen size.
package com.mousebird.maply;

import android.graphics.Bitmap;

public class ScreenMarker {
    public Point2d loc, size, offset;
    public MaplyTexture tex;
    public Bitmap image;
    public double rotation;
    public boolean selectable;
    public Object userObject;
    public float layoutImportance = Float.MAX_VALUE;
}
