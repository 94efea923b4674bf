// Stand-in for the WhirlyGlobe-Maply renderer (not served): vector data (points and lines, radians) with its attributes.
package com.mousebird.maply;

import java.util.ArrayList;
import java.util.List;

public class VectorObject {
    public boolean selectable;
    final List<Point2d> points = new ArrayList<>();
    final List<Point2d[]> linears = new ArrayList<>();
    final AttrDictionary attrs = new AttrDictionary();

    public void addLinear(Point2d[] pts) { linears.add(pts); }

    void addPoint(Point2d pt) { points.add(pt); }

    public AttrDictionary getAttributes() { return attrs; }

    /** The mean of all points and line vertices; null when empty. */
    public Point2d centroid() {
        double x = 0, y = 0;
        int n = 0;
        List<Point2d> all = new ArrayList<>(points);
        for (Point2d[] line : linears) for (Point2d p : line) all.add(p);
        for (Point2d p : all) { x += p.getX(); y += p.getY(); n++; }
        return n == 0 ? null : new Point2d(x / n, y / n);
    }

    /** Splits each line segment along the great circle until no piece is longer than eps radians. */
    public void subdivideToGlobeGreatCircle(double eps) {
        for (int i = 0; i < linears.size(); i++) {
            Point2d[] line = linears.get(i);
            List<Point2d> out = new ArrayList<>();
            for (int j = 0; j < line.length; j++) {
                if (j > 0) {
                    double[] a = unit(line[j - 1]), b = unit(line[j]);
                    double d = Math.acos(Math.max(-1, Math.min(1, a[0] * b[0] + a[1] * b[1] + a[2] * b[2])));
                    int steps = eps > 0 ? (int) Math.min(1000, Math.ceil(d / eps)) : 1;
                    for (int s = 1; s < steps; s++) {
                        double t = (double) s / steps, sa = Math.sin((1 - t) * d) / Math.sin(d), sb = Math.sin(t * d) / Math.sin(d);
                        double x = sa * a[0] + sb * b[0], y = sa * a[1] + sb * b[1], z = sa * a[2] + sb * b[2];
                        out.add(new Point2d(Math.atan2(y, x), Math.atan2(z, Math.hypot(x, y))));
                    }
                }
                out.add(line[j]);
            }
            linears.set(i, out.toArray(new Point2d[0]));
        }
    }

    private static double[] unit(Point2d p) {
        double c = Math.cos(p.getY());
        return new double[]{c * Math.cos(p.getX()), c * Math.sin(p.getX()), Math.sin(p.getY())};
    }
}
