/*
 * Declares the subset of Maply globe-controller operations that layer code uses, so layers draw
 * through this interface rather than a concrete GlobeController. Each add method returns a
 * ComponentObject handle, which is later passed to the enable, disable or remove calls; textures
 * follow the same pattern with MaplyTexture handles. Most add, remove and visibility calls take a
 * ThreadMode that selects the thread the work runs on. The camera methods read and set height,
 * heading and north-up, convert geographic points to screen points, and animate to a lon/lat
 * position over a given time.
 */
package com.DradeNor.globe.wg.layers;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mousebird.maply.ActiveObject;
import com.mousebird.maply.ClusterGenerator;
import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.GlobeController.GestureDelegate;
import com.mousebird.maply.LabelInfo;
import com.mousebird.maply.Layer;
import com.mousebird.maply.LayerThread;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyBaseController.ThreadMode;
import com.mousebird.maply.MaplyTexture;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.Point3d;
import com.mousebird.maply.ScreenLabel;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.VectorInfo;
import com.mousebird.maply.VectorObject;
import com.mousebird.maply.WideVectorInfo;

import java.util.List;

public interface IGlobeController {

    void addLayer(Layer layer);
    void removeLayer(final Layer layer);
    ComponentObject addVector(final VectorObject vector, final VectorInfo vecInfo, final ThreadMode mode);
    ComponentObject addWideVector(final VectorObject vector, final WideVectorInfo wideVectorInfo, final ThreadMode mode);
    ComponentObject addVectors(final List<VectorObject> vectors, final VectorInfo vecInfo, final ThreadMode mode);
    ComponentObject addWideVectors(final List<VectorObject> vectors, final WideVectorInfo wideVectorInfo, final ThreadMode mode);
    ComponentObject addScreenLabel(final ScreenLabel label, final LabelInfo labelInfo, final ThreadMode mode);
    ComponentObject addScreenLabels(final List<ScreenLabel> labels, final LabelInfo labelInfo, final ThreadMode mode);
    ComponentObject addScreenMarker(final ScreenMarker marker, final MarkerInfo markerInfo, final ThreadMode mode);
    ComponentObject addScreenMarkers(final List<ScreenMarker> markers, final MarkerInfo markerInfo, final ThreadMode mode);
    /**
     * Takes a handle returned by one of the add methods above, so callers must keep those handles
     * to remove what they drew.
     */
    void removeObject(final ComponentObject componentObject, final ThreadMode mode);
    void removeObjects(final List<ComponentObject> componentObjects, final ThreadMode mode);
    void addActiveObject(final ActiveObject object);
    LayerThread makeLayerThread(final boolean doWork);

    void addClusterGenerator(@NonNull ClusterGenerator generator);

    /**
     * Only the minimum zoom is passed; there is no matching parameter for a maximum.
     */
    void updateZoomLimits(int minZoom);
    void enableObject(@NonNull final ComponentObject obj,
                      @NonNull final ThreadMode mode);
    /**
     * Unlike enableObject, the object here is annotated nullable, so callers may pass a handle
     * that was never created.
     */
    void disableObject(@Nullable final ComponentObject obj,
                       @NonNull final ThreadMode mode);
    void disableObjects(@NonNull final List<? extends ComponentObject> objs,
                        @NonNull final ThreadMode mode);
    void setGesturesDelegate(GestureDelegate gesturesDelegate);
    GlobeController.ViewState getViewState();

    void setKeepNorthUp(boolean value);
    void setHeading(double heading);

    MaplyTexture addTexture(Bitmap image, MaplyBaseController.TextureSettings settings, MaplyBaseController.ThreadMode mode);
    /**
     * Also accepts a nullable texture, matching disableObject, while the list variant below
     * requires a non-null list.
     */
    void removeTexture(@Nullable MaplyTexture tex, @NonNull MaplyBaseController.ThreadMode mode);
    void removeTextures(@NonNull List<MaplyTexture> texs,
                        @NonNull MaplyBaseController.ThreadMode mode);

    Point2d screenPointFromGeo(Point2d geoCoord);
    @Nullable
    Point3d getCenterScreenLocation();

    /**
     * Exposes the underlying controller for operations this interface does not declare.
     */
    MaplyBaseController getMaplyBaseController();

    double getCurrentHeight();
    void setCurrentHeight(final double height);
    void animatePositionGeo(final double lon, final double lat,  final double height, final double time);
    void animatePositionGeoNoLimitCheck(final double lon, final double lat,  final double height, final double time);
}
