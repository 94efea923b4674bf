// Stand-in for the WhirlyGlobe-Maply renderer (not served): a 3D point (for the view: longitude and latitude in radians, height in earth radii).
package com.mousebird.maply;

public class Point3d {
    private final double x, y, z;

    public Point3d(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
