package com.DradeNor.activity.quickfile.event;

import androidx.annotation.Nullable;

import java.util.List;

import unnamed.RoutePart;
import unnamed.RoutePoint2;

public class EventUpdateRoute {

    public final String mRoute;
    public List<RoutePart> mRouteParts;
    public RoutePoint2 mAdep;
    public RoutePoint2 mAdes;
    public String mFlightRule;

    /**
     * Only the route and its parts are set here. Adep, ades and flight rule stay null until their
     * setters run, so their getters may return null.
     */
    public EventUpdateRoute(String route, List<RoutePart> routeParts) {
        mRoute = route;
        mRouteParts = routeParts;
    }

    @Nullable
    public RoutePoint2 getAdep() {
        return mAdep;
    }

    @Nullable
    public RoutePoint2 getAdes() {
        return mAdes;
    }

    public String getFlightRule() {
        return mFlightRule;
    }

    public String getRoute() {
        return mRoute;
    }

    public List<RoutePart> getRouteParts() {
        return mRouteParts;
    }

    public void setAdep(@Nullable RoutePoint2 adep) {
        mAdep = adep;
    }

    public void setAdes(@Nullable RoutePoint2 ades) {
        mAdes = ades;
    }

    public void setFR(String flightRule) {
        mFlightRule = flightRule;
    }

    /**
     * The route string is final, but the parts list can still be replaced after construction.
     */
    public void setRouteParts(List<RoutePart> routeParts) {
        mRouteParts = routeParts;
    }
}
