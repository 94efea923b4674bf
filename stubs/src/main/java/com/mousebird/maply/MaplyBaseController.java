// Stand-in for the WhirlyGlobe-Maply renderer (not served): the controller keeps what the app adds and draws it on a plain View.
package com.mousebird.maply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * View state: centre longitude and latitude (radians), height above the globe (earth radii) and
 * heading. The globe is drawn as an orthographic projection of height earth radii per half view height.
 */
public class MaplyBaseController {
    public enum ThreadMode { ThreadAny, ThreadCurrent }

    public static class TextureSettings {
        public boolean wrapU, wrapV;
    }

    public final List<Layer> layers = new CopyOnWriteArrayList<>();
    public final List<ComponentObject> components = new CopyOnWriteArrayList<>();
    public final List<MaplyTexture> textures = new CopyOnWriteArrayList<>();
    public final List<ActiveObject> activeObjects = new CopyOnWriteArrayList<>();
    public final List<ClusterGenerator> clusterGenerators = new CopyOnWriteArrayList<>();
    public final List<Light> lights = new CopyOnWriteArrayList<>();
    private final List<LayerThread> layerThreads = new CopyOnWriteArrayList<>();
    final LayerThread layerThread;
    volatile double lon, lat, height = 1.0, heading;
    boolean moving;
    private final MapView view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OkHttpClient httpClient;

    public MaplyBaseController(Context context) {
        layerThread = makeLayerThread(true);
        view = new MapView(context);
    }

    public View getContentView() { return view; }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }

    /**
     * The handlesViewUpdates argument is ignored in this stub, which only names and records the
     * thread; in the library it decides whether the new layer thread is told about view changes.
     */
    public LayerThread makeLayerThread(boolean handlesViewUpdates) {
        LayerThread thread = new LayerThread("MaplyLayer" + layerThreads.size());
        layerThreads.add(thread);
        return thread;
    }

    public void shutdown() {
        for (Layer layer : layers) removeLayer(layer);
        for (LayerThread thread : layerThreads) thread.quit();
    }

    public void addLayer(Layer layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
            layer.start(this);
        }
    }

    public void removeLayer(Layer layer) {
        if (layer != null && layers.remove(layer)) layer.stop();
    }

    public void addActiveObject(ActiveObject object) { activeObjects.add(object); }

    /**
     * Cluster generators are only stored in this stub and nothing reads them when drawing, so
     * markers are never clustered by their cluster group as they are in the library.
     */
    public void addClusterGenerator(ClusterGenerator generator) {
        generator.baseController = this;
        clusterGenerators.add(generator);
    }

    /**
     * Lights are only kept in a list here; the canvas drawing never uses them for shading, unlike
     * the library's renderer.
     */
    public void addLight(Light light) { lights.add(light); }

    public void clearLights() { lights.clear(); }

    private ComponentObject add(List<?> objects, Object info) {
        ComponentObject comp = new ComponentObject(new ArrayList<Object>(objects), info);
        components.add(comp);
        invalidate();
        return comp;
    }

    /**
     * In this stub every add call ignores its ThreadMode and creates and registers the component
     * on the caller's thread before returning; in the library, ThreadAny hands the work to a
     * background thread.
     */
    public ComponentObject addScreenMarker(ScreenMarker marker, MarkerInfo info, ThreadMode mode) { return add(Collections.singletonList(marker), info); }
    public ComponentObject addScreenMarkers(List<ScreenMarker> markers, MarkerInfo info, ThreadMode mode) { return add(markers, info); }
    public ComponentObject addScreenLabel(ScreenLabel label, LabelInfo info, ThreadMode mode) { return add(Collections.singletonList(label), info); }
    public ComponentObject addScreenLabels(List<ScreenLabel> labels, LabelInfo info, ThreadMode mode) { return add(labels, info); }
    public ComponentObject addVector(VectorObject vector, VectorInfo info, ThreadMode mode) { return add(Collections.singletonList(vector), info); }
    public ComponentObject addVectors(List<VectorObject> vectors, VectorInfo info, ThreadMode mode) { return add(vectors, info); }
    public ComponentObject addWideVector(VectorObject vector, WideVectorInfo info, ThreadMode mode) { return add(Collections.singletonList(vector), info); }
    public ComponentObject addWideVectors(List<VectorObject> vectors, WideVectorInfo info, ThreadMode mode) { return add(vectors, info); }

    public void removeObject(ComponentObject comp, ThreadMode mode) {
        if (comp != null && components.remove(comp)) invalidate();
    }

    public void removeObjects(List<? extends ComponentObject> comps, ThreadMode mode) {
        if (comps != null && components.removeAll(new ArrayList<>(comps))) invalidate();
    }

    public void enableObject(ComponentObject comp, ThreadMode mode) {
        if (comp != null) { comp.enable = true; invalidate(); }
    }

    public void disableObject(ComponentObject comp, ThreadMode mode) {
        if (comp != null) { comp.enable = false; invalidate(); }
    }

    public void disableObjects(List<? extends ComponentObject> comps, ThreadMode mode) {
        for (ComponentObject comp : new ArrayList<>(comps)) disableObject(comp, mode);
    }

    /**
     * The texture settings and thread mode are ignored in this stub, which only wraps the bitmap;
     * the library builds a renderer texture and honours settings such as wrapping.
     */
    public MaplyTexture addTexture(Bitmap image, TextureSettings settings, ThreadMode mode) {
        MaplyTexture tex = new MaplyTexture(image);
        textures.add(tex);
        return tex;
    }

    public void removeTexture(MaplyTexture tex, ThreadMode mode) { textures.remove(tex); }

    public void removeTextures(List<MaplyTexture> texs, ThreadMode mode) { textures.removeAll(new ArrayList<>(texs)); }

    // ---- projection and paging

    int viewWidth() { return view.getWidth() > 0 ? view.getWidth() : 1024; }
    int viewHeight() { return view.getHeight() > 0 ? view.getHeight() : 1024; }
    double scale() { return viewHeight() / (2 * height); }

    /** Screen pixel of a geographic point (radians), or null on the far side of the globe. */
    public Point2d screenPointFromGeo(Point2d geo) {
        double dl = geo.getX() - lon, cl = Math.cos(geo.getY()), sl = Math.sin(geo.getY());
        if (Math.sin(lat) * sl + Math.cos(lat) * cl * Math.cos(dl) < 0) return null;
        double x = cl * Math.sin(dl), y = Math.cos(lat) * sl - Math.sin(lat) * cl * Math.cos(dl);
        double r = scale(), c = Math.cos(heading), s = Math.sin(heading);
        return new Point2d(viewWidth() / 2.0 + r * (x * c - y * s), viewHeight() / 2.0 - r * (x * s + y * c));
    }

    /** Geographic point (radians) under a screen pixel, or null off the globe. */
    Point2d geoFromScreen(double sx, double sy) {
        double r = scale(), u = (sx - viewWidth() / 2.0) / r, v = (viewHeight() / 2.0 - sy) / r;
        double c = Math.cos(heading), s = Math.sin(heading), x = u * c + v * s, y = -u * s + v * c, rho = Math.hypot(x, y);
        if (rho > 1) return null;
        if (rho == 0) return new Point2d(lon, lat);
        double sinc = rho, cosc = Math.sqrt(1 - rho * rho);
        return new Point2d(wrap(lon + Math.atan2(x * sinc, rho * cosc * Math.cos(lat) - y * sinc * Math.sin(lat))),
                Math.asin(cosc * Math.sin(lat) + y * sinc * Math.cos(lat) / rho));
    }

    /** The tiles of the level that fits the view (none below minZoom, at most maxZoom), around the centre. */
    Set<MaplyTileID> visibleTiles(int minZoom, int maxZoom) {
        // Only one zoom level is paged here, capped at nine by nine tiles around the centre; the
        // library picks tiles by their importance on screen and can also keep lower levels loaded.
        Set<MaplyTileID> out = new LinkedHashSet<>();
        double r = scale();
        int level = (int) Math.floor(Math.log(2 * Math.PI * r / 256) / Math.log(2));
        if (level < minZoom) return out;
        level = Math.min(level, maxZoom);
        int n = 1 << level;
        double halfLat = Math.min(Math.PI / 2, viewHeight() / 2.0 / r);
        double halfLon = Math.min(Math.PI, viewWidth() / 2.0 / r / Math.max(0.1, Math.cos(lat)));
        int x0 = (int) Math.floor((lon - halfLon + Math.PI) / (2 * Math.PI) * n), x1 = (int) Math.floor((lon + halfLon + Math.PI) / (2 * Math.PI) * n);
        int y0 = tileY(lat - halfLat, n), y1 = tileY(lat + halfLat, n), cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
        x0 = Math.max(x0, cx - 4); x1 = Math.min(Math.min(x1, cx + 4), x0 + n - 1);
        y0 = Math.max(y0, cy - 4); y1 = Math.min(y1, cy + 4);
        for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) out.add(new MaplyTileID(((x % n) + n) % n, y, level));
        return out;
    }

    private static int tileY(double lat, int n) {
        double l = Math.max(-1.4844, Math.min(1.4844, lat)), merc = Math.log(Math.tan(Math.PI / 4 + l / 2));
        return Math.max(0, Math.min(n - 1, (int) Math.floor((merc + Math.PI) / (2 * Math.PI) * n)));
    }

    static Mbr tileBounds(MaplyTileID tile) {
        double n = 1 << tile.level;
        return new Mbr(new Point2d(tile.x / n * 2 * Math.PI - Math.PI, mercLat(tile.y / n)),
                new Point2d((tile.x + 1) / n * 2 * Math.PI - Math.PI, mercLat((tile.y + 1) / n)));
    }

    private static double mercLat(double f) { return Math.atan(Math.sinh(f * 2 * Math.PI - Math.PI)); }

    static double wrap(double lon) { return Math.atan2(Math.sin(lon), Math.cos(lon)); }

    void moveTo(double lon, double lat, double height) {
        this.lon = wrap(lon);
        this.lat = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, lat));
        this.height = height;
        viewChanged();
    }

    void viewChanged() {
        for (Layer layer : layers) layer.viewChanged();
        invalidate();
    }

    void invalidate() { if (!view.drawing) view.postInvalidate(); }

    // ---- gestures (the globe controller reports them to its delegate)

    void tapped(float x, float y, boolean longPress) {}

    void panned(float dx, float dy) {
        double r = scale();
        moveTo(lon + dx / r / Math.max(0.1, Math.cos(lat)), lat - dy / r, height);
    }

    void scaled(float factor) { moveTo(lon, lat, height / factor); }

    void moveEnded() {}

    /** Selectable markers and labels drawn near the screen point, topmost first. */
    SelectedObject[] select(float x, float y) {
        // Only selectable screen markers and labels can be hit in this stub; the library can also
        // select other objects, such as selectable vectors.
        List<SelectedObject> out = new ArrayList<>();
        List<ComponentObject> comps = new ArrayList<>(components);
        Collections.reverse(comps);
        for (ComponentObject comp : comps) {
            if (!comp.enable) continue;
            for (Object obj : comp.objects) {
                Point2d loc = null, off = null;
                double half = 32;
                if (obj instanceof ScreenMarker && ((ScreenMarker) obj).selectable) {
                    ScreenMarker m = (ScreenMarker) obj;
                    loc = m.loc; off = m.offset;
                    if (m.size != null) half = Math.max(16, Math.max(m.size.getX(), m.size.getY()) / 2);
                } else if (obj instanceof ScreenLabel && ((ScreenLabel) obj).selectable) {
                    loc = ((ScreenLabel) obj).loc; off = ((ScreenLabel) obj).offset;
                }
                Point2d p = loc == null ? null : screenPointFromGeo(loc);
                if (p == null) continue;
                double px = p.getX() + (off == null ? 0 : off.getX()), py = p.getY() - (off == null ? 0 : off.getY());
                if (Math.abs(px - x) <= half && Math.abs(py - y) <= half) out.add(new SelectedObject(obj));
            }
        }
        return out.toArray(new SelectedObject[0]);
    }

    // ---- drawing

    private static int priority(Object info) { return info instanceof BaseInfo ? ((BaseInfo) info).getDrawPriority() : 0; }

    /**
     * The stub draws every enabled marker and label even where they overlap, because it runs no
     * layout pass; the library's layout uses importance to hide markers and labels that collide.
     */
    void draw(Canvas canvas) {
        for (ActiveObject active : activeObjects) if (active.hasChanges()) active.activeUpdate();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawColor(0xFF10243A);
        paint.setColor(0xFFB8D4E8);
        canvas.drawCircle(viewWidth() / 2f, viewHeight() / 2f, (float) scale(), paint);
        List<QuadImageTileLayer> images = new ArrayList<>();
        for (Layer layer : layers) if (layer instanceof QuadImageTileLayer && ((QuadImageTileLayer) layer).getEnable()) images.add((QuadImageTileLayer) layer);
        Collections.sort(images, (a, b) -> Integer.compare(a.getDrawPriority(), b.getDrawPriority()));
        for (QuadImageTileLayer layer : images) {
            for (java.util.Map.Entry<MaplyTileID, Bitmap> tile : layer.images.entrySet()) {
                Mbr b = tileBounds(tile.getKey());
                Point2d tl = screenPointFromGeo(new Point2d(b.ll.getX(), b.ur.getY())), br = screenPointFromGeo(new Point2d(b.ur.getX(), b.ll.getY()));
                if (tl != null && br != null && tl.getX() < br.getX())
                    canvas.drawBitmap(tile.getValue(), null, new RectF((float) tl.getX(), (float) tl.getY(), (float) br.getX(), (float) br.getY()), paint);
            }
        }
        List<ComponentObject> comps = new ArrayList<>(components);
        Collections.sort(comps, (a, b) -> Integer.compare(priority(a.info), priority(b.info)));
        for (ComponentObject comp : comps) {
            if (!comp.enable) continue;
            for (Object obj : comp.objects) {
                if (obj instanceof VectorObject && comp.info instanceof VectorInfo) drawVector(canvas, (VectorObject) obj, (VectorInfo) comp.info);
                else if (obj instanceof ScreenMarker) drawMarker(canvas, (ScreenMarker) obj);
                else if (obj instanceof ScreenLabel && comp.info instanceof LabelInfo) drawLabel(canvas, (ScreenLabel) obj, (LabelInfo) comp.info);
            }
        }
    }

    private void drawVector(Canvas canvas, VectorObject vector, VectorInfo info) {
        paint.setColor(info.getColor());
        paint.setStrokeWidth(info.getLineWidth());
        paint.setStyle(info.getFilled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        for (Point2d[] line : vector.linears) {
            Path path = new Path();
            boolean open = false;
            for (Point2d pt : line) {
                Point2d p = screenPointFromGeo(pt);
                if (p == null) { open = false; continue; }
                if (open) path.lineTo((float) p.getX(), (float) p.getY());
                else path.moveTo((float) p.getX(), (float) p.getY());
                open = true;
            }
            canvas.drawPath(path, paint);
        }
        for (Point2d pt : vector.points) {
            Point2d p = screenPointFromGeo(pt);
            if (p != null) canvas.drawCircle((float) p.getX(), (float) p.getY(), info.getLineWidth() + 2, paint);
        }
    }

    private void drawMarker(Canvas canvas, ScreenMarker marker) {
        Point2d p = marker.loc == null ? null : screenPointFromGeo(marker.loc);
        if (p == null) return;
        float w = marker.size == null ? 32 : (float) marker.size.getX(), h = marker.size == null ? 32 : (float) marker.size.getY();
        float x = (float) (p.getX() + (marker.offset == null ? 0 : marker.offset.getX())), y = (float) (p.getY() - (marker.offset == null ? 0 : marker.offset.getY()));
        Bitmap bitmap = marker.tex != null ? marker.tex.bitmap : marker.image;
        canvas.save();
        canvas.rotate((float) -Math.toDegrees(marker.rotation), x, y);
        paint.setStyle(Paint.Style.FILL);
        if (bitmap != null) canvas.drawBitmap(bitmap, null, new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2), paint);
        else { paint.setColor(0xFFE91E63); canvas.drawCircle(x, y, Math.min(w, h) / 2, paint); }
        canvas.restore();
    }

    private void drawLabel(Canvas canvas, ScreenLabel label, LabelInfo info) {
        Point2d p = label.loc == null || label.text == null ? null : screenPointFromGeo(label.loc);
        if (p == null) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(info.getTextColor());
        paint.setTextSize(info.getFontSize());
        paint.setTypeface(info.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label.text, (float) (p.getX() + (label.offset == null ? 0 : label.offset.getX())),
                (float) (p.getY() - (label.offset == null ? 0 : label.offset.getY())), paint);
    }

    class MapView extends View {
        boolean drawing;
        private final GestureDetector gestures;
        private final ScaleGestureDetector scaler;

        MapView(Context context) {
            super(context);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onDown(MotionEvent e) { return true; }
                @Override public boolean onSingleTapUp(MotionEvent e) { tapped(e.getX(), e.getY(), false); return true; }
                @Override public void onLongPress(MotionEvent e) { tapped(e.getX(), e.getY(), true); }
                @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) { panned(dx, dy); return true; }
            });
            scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override public boolean onScale(ScaleGestureDetector detector) { scaled(detector.getScaleFactor()); return true; }
            });
        }

        @Override public boolean onTouchEvent(MotionEvent event) {
            scaler.onTouchEvent(event);
            gestures.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) moveEnded();
            return true;
        }

        @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) { viewChanged(); }

        @Override protected void onDraw(Canvas canvas) {
            drawing = true;
            try { MaplyBaseController.this.draw(canvas); } finally { drawing = false; }
        }
    }
}
