// Stand-in for the WhirlyGlobe-Maply renderer (not served): the globe controller: camera, zoom limits and gestures reported to its delegate.
package com.mousebird.maply;

import android.content.Context;

public class GlobeController extends MaplyBaseController {
    public interface GestureDelegate {
        void userDidSelect(GlobeController controller, SelectedObject[] objects, Point2d loc, Point2d screenLoc);
        void userDidLongPress(GlobeController controller, SelectedObject[] objects, Point2d loc, Point2d screenLoc);
        void userDidTap(GlobeController controller, Point2d loc, Point2d screenLoc);
        void userDidTapOutside(GlobeController controller, Point2d screenLoc);
        void globeDidStartMoving(GlobeController controller, boolean userMotion);
        void globeDidMove(GlobeController controller, Point3d[] corners, boolean userMotion);
        void globeDidStopMoving(GlobeController controller, Point3d[] corners, boolean userMotion);
    }

    public static class ViewState {
        public final Point3d pos;
        public final double heading;

        ViewState(Point3d pos, double heading) { this.pos = pos; this.heading = heading; }
    }

    public GestureDelegate gestureDelegate;
    private final GlobeView globeView = new GlobeView(this);
    /**
     * This stub only stores the flag and returns it from the getter; in the library, setting it
     * keeps north at the top while the user moves the globe.
     */
    private boolean keepNorthUp;
    private double minHeight, maxHeight;

    public GlobeController(Context context) { super(context); }

    public GlobeView getGlobeView() { return globeView; }

    public ViewState getViewState() { return new ViewState(globeView.getLoc(), heading); }

    public boolean getKeepNorthUp() { return keepNorthUp; }
    public void setKeepNorthUp(boolean keepNorthUp) { this.keepNorthUp = keepNorthUp; }

    public double getHeading() { return heading; }
    public void setHeading(double heading) { this.heading = heading; viewChanged(); }

    public void setZoomLimits(double minHeight, double maxHeight) {
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        moveTo(lon, lat, height);
    }

    /** Moves the camera at once (no animation), reported as a move that is not the user's. */
    public void animatePositionGeo(double lon, double lat, double height, double howLong) {
        GestureDelegate delegate = gestureDelegate;
        if (delegate != null) delegate.globeDidStartMoving(this, false);
        moveTo(lon, lat, height);
        if (delegate != null) delegate.globeDidStopMoving(this, corners(), false);
    }

    /** Map scale 1:n of the view centre, for 0.28 mm screen pixels. */
    public double currentMapScale() { return 6371000.0 / scale() / 0.00028; }

    @Override void moveTo(double lon, double lat, double height) {
        if (maxHeight > 0) height = Math.min(height, maxHeight);
        super.moveTo(lon, lat, Math.max(height, minHeight > 0 ? minHeight : 1e-6));
    }

    Point3d[] corners() {
        float[][] pts = {{0, 0}, {viewWidth(), 0}, {viewWidth(), viewHeight()}, {0, viewHeight()}};
        Point3d[] out = new Point3d[4];
        for (int i = 0; i < 4; i++) {
            Point2d geo = geoFromScreen(pts[i][0], pts[i][1]);
            out[i] = geo == null ? new Point3d(lon, lat, 0) : new Point3d(geo.getX(), geo.getY(), 0);
        }
        return out;
    }

    @Override void tapped(float x, float y, boolean longPress) {
        GestureDelegate delegate = gestureDelegate;
        if (delegate == null) return;
        Point2d screen = new Point2d(x, y), geo = geoFromScreen(x, y);
        if (geo == null) {
            if (!longPress) delegate.userDidTapOutside(this, screen);
            return;
        }
        SelectedObject[] selected = select(x, y);
        if (longPress) delegate.userDidLongPress(this, selected, geo, screen);
        else if (selected.length > 0) delegate.userDidSelect(this, selected, geo, screen);
        else delegate.userDidTap(this, geo, screen);
    }

    private void startMove() {
        if (!moving && gestureDelegate != null) gestureDelegate.globeDidStartMoving(this, true);
        moving = true;
    }

    @Override void panned(float dx, float dy) {
        startMove();
        super.panned(dx, dy);
        if (gestureDelegate != null) gestureDelegate.globeDidMove(this, corners(), true);
    }

    @Override void scaled(float factor) {
        startMove();
        super.scaled(factor);
        if (gestureDelegate != null) gestureDelegate.globeDidMove(this, corners(), true);
    }

    @Override void moveEnded() {
        if (moving && gestureDelegate != null) gestureDelegate.globeDidStopMoving(this, corners(), true);
        moving = false;
    }
}
