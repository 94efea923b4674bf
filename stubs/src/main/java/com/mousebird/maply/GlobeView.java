// Stand-in for the WhirlyGlobe-Maply renderer (not served): the globe camera (position, height, heading) of a GlobeController.
package com.mousebird.maply;

public class GlobeView {
    private final GlobeController control;

    GlobeView(GlobeController control) { this.control = control; }

    public Point3d getLoc() { return new Point3d(control.lon, control.lat, control.height); }
    public double getHeight() { return control.height; }
    public void setHeight(double height) { control.moveTo(control.lon, control.lat, height); }
    public double getHeading() { return control.heading; }
    public void setHeading(double heading) { control.heading = heading; control.viewChanged(); }
}
