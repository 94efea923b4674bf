// Stand-in for the WhirlyGlobe-Maply renderer (not served): a bounding box (lower left, upper right).
package com.mousebird.maply;

public class Mbr {
    public Point2d ll, ur;

    public Mbr(Point2d ll, Point2d ur) { this.ll = ll; this.ur = ur; }
}
