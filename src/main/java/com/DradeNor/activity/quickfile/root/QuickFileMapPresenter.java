/*
 * Declares what the quick-file map screen asks of its presenter: reacting to taps on map objects
 * and on the empty map, adding, inserting and stay points, setting ADEP and ADES from a location,
 * leaving move, pick and edit-on-map modes, and subscribing to events around the screen's
 * lifecycle.
 */
package com.DradeNor.activity.quickfile.root;

import android.location.Location;

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;

public interface QuickFileMapPresenter {

    void onActionClick(MapObjectInfo info);

    void onActionClickOnMap(Location location);

    // move
    boolean moveHandled();

    /**
     * Pairs with moveHandled to read and overwrite the implementation's flag for a tap that was
     * already consumed.
     */
    void setMoveHandled(boolean moveHandled);

    void onActionInsertPoint(IRoutePoint routePoint);

    void onActionDialogDismiss();

    void onActionAddPoint(IRoutePoint routePoint);

    void onActionAddStayPoint(final IRoutePoint stayTappedPoint,
                              final String comment,
                              final String formName);


    void onSelectPoint(RoutePart routePart);

    boolean onActionCancelMove();

    void onActionCancelPickOnMap();

    void unSubscribeFromEvents();

    void subscribeOnEvents();

    void detachMapView();
    void actionHideTooltip();

    void onActionPerformLocationSearch(Location location);

    void onActionSetADEP(Location location);
    void onActionSetADES(Location location);

    void onActionCancelEditOnMap();
}
