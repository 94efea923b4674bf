/*
 * Carries a route string and its parsed route parts, with departure and destination points and a
 * flight rule filled in later through setters. Only the route string is final. The other four
 * fields are public and mutable, so a receiver can see values that were changed after
 * construction.
 */
package com.DradeNor.activity.quickfile.event;

import androidx.annotation.Nullable;

import java.util.List;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;

public class EventUpdateRoute {

    public final String mRoute;
    public List<RoutePart> mRouteParts;
    public IRoutePoint mAdep;
    public IRoutePoint mAdes;
    public String mFlightRule;

    /**
     * Only the route and its parts are set here. Adep and ades stay null until setAdep and setAdes
     * run, and the flight rule stays null until setFR runs.
     */
    public EventUpdateRoute(String route, List<RoutePart> routeParts) {
        mRoute = route;
        mRouteParts = routeParts;
    }

    @Nullable
    public IRoutePoint getAdep() {
        return mAdep;
    }

    @Nullable
    public IRoutePoint getAdes() {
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

    public void setAdep(@Nullable IRoutePoint adep) {
        mAdep = adep;
    }

    public void setAdes(@Nullable IRoutePoint ades) {
        mAdes = ades;
    }

    public void setFR(String flightRule) {
        mFlightRule = flightRule;
    }

    public void setRouteParts(List<RoutePart> routeParts) {
        mRouteParts = routeParts;
    }
}
