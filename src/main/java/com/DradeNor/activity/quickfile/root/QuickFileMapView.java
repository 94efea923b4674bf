/*
 * Declares what the quick-file map presenter needs from its screen, on top of the route editor
 * view: new-point and tap-on-point dialogs in a plain and an IFR form, the insert-waypoint dialog
 * with a suggested position, route focus and aircraft icon refresh. The presenter checks
 * isDialogShowing before opening point dialogs and treats a true hideTooltip result as a consumed
 * tap.
 */
package com.DradeNor.activity.quickfile.root;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.quickfile.root.insert.listeners.OnInsertWaypointListener;
import com.DradeNor.activity.quickfile.root.insert.model.RoutePointItem;
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorView;
import com.DradeNor.activity.quickfile.vre.dialogs.VREBaseDialogActionListener;

import java.util.List;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;

public interface QuickFileMapView extends RouteEditorView {
    /**
     * The third argument is the tapped airport when the presenter replaced it with a snapped
     * point, otherwise null.
     */
    void showNewPointDialog(IRoutePoint tappedPoint,
                            Location tappedLocation, IRoutePoint fTappedPoint);

    void showNewPointIFRDialog(IRoutePoint tappedPoint,
                               Location tappedLocation, IRoutePoint fTappedPoint);

    void showTapOnPointDialog(@NonNull IRoutePoint point,
                                  @NonNull RoutePart routePart,
                                  @NonNull VREBaseDialogActionListener callback);

    void showTapOnPointIFRDialog(@NonNull IRoutePoint point,
                                     @NonNull RoutePart routePart,
                                     @NonNull VREBaseDialogActionListener callback);


    void showInsertWaypointDialog(@NonNull final IRoutePoint routePoint,
                                  @Nullable final RoutePointItem currentPoint,
                                  @NonNull final List<RoutePointItem> displayList,
                                  @NonNull final OnInsertWaypointListener listener);

    void showFocusOnRoute(boolean focused);

    boolean hideTooltip();

    void onUpdateAircraftIcon();

    boolean isDialogShowing();

}
