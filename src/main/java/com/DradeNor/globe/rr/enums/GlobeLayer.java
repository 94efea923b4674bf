/*
 * Names the layers of content the globe can draw, from basemap to weather.
 */
package com.DradeNor.globe.rr.enums;

public enum GlobeLayer {
    BASEMAP,
    ROUTE,
    AIRPORTS,
    WAYPOINTS,
    OWNSHIP,
    HOME_AIRPORT,
    CHARTS,
    AIRWAYS,
    GEO_NAMES,
    SEARCH,
    DIRECT_TO,
    AIRBP,
    HIGHLIGHT,
    TRACK,
    LIVE_TRACK,
    ROUTE_ALTERNATES,
    WEATHER
}
