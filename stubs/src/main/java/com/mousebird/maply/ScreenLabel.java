// Stand-in for the WhirlyGlobe-Maply renderer (not served): a text label drawn at a geographic point.
package com.mousebird.maply;

public class ScreenLabel {
    public Point2d loc, offset;
    public String text;
    public boolean selectable;
    public Object userObject;
    public float layoutImportance = Float.MAX_VALUE;
}
