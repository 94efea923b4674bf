// Stand-in for the WhirlyGlobe-Maply renderer (not served): a 2D point; geographic points hold longitude (x) and latitude (y) in radians.
package com.mousebird.maply;

public class Point2d {
    private double x, y;

    public Point2d() {}
    public Point2d(double x, double y) { this.x = x; this.y = y; }
    public Point2d(Point2d other) { this(other.x, other.y); }

    public static Point2d FromDegrees(double lon, double lat) { return new Point2d(Math.toRadians(lon), Math.toRadians(lat)); }

    public double getX() { return x; }
    public double getY() { return y; }
    public void setValue(double x, double y) { this.x = x; this.y = y; }
    public Point2d toDegrees() { return new Point2d(Math.toDegrees(x), Math.toDegrees(y)); }

    @Override public String toString() { return "(" + x + ", " + y + ")"; }
}
