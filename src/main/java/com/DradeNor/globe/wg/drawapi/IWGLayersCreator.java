/*
 * Declares one accessor per globe layer kind, each returning that layer's interface type, so
 * drawing code can obtain layers without knowing their concrete classes. Weather and lightning
 * both come back as IWGLayerWeather, and only the MBTile accessor takes an argument, the file name
 * of the tile set.
 */
package com.DradeNor.globe.wg.drawapi;

import com.DradeNor.globe.wg.layers.IWGLayerAirBP;
import com.DradeNor.globe.wg.layers.IWGLayerAirports;
import com.DradeNor.globe.wg.layers.IWGLayerAirways;
import com.DradeNor.globe.wg.layers.IWGLayerBaseMap;
import com.DradeNor.globe.wg.layers.IWGLayerDirectTo;
import com.DradeNor.globe.wg.layers.IWGLayerGeoNames;
import com.DradeNor.globe.wg.layers.IWGLayerHighlight;
import com.DradeNor.globe.wg.layers.IWGLayerHomeAirport;
import com.DradeNor.globe.wg.layers.IWGLayerLiveTrack;
import com.DradeNor.globe.wg.layers.IWGLayerMBTile;
import com.DradeNor.globe.wg.layers.IWGLayerOwnship;
import com.DradeNor.globe.wg.layers.IWGLayerRoute;
import com.DradeNor.globe.wg.layers.IWGLayerRouteAlternates;
import com.DradeNor.globe.wg.layers.IWGLayerSearch;
import com.DradeNor.globe.wg.layers.IWGLayerTrack;
import com.DradeNor.globe.wg.layers.IWGLayerWaypoints;
import com.DradeNor.globe.wg.layers.weather.IWGLayerWeather;

/**
 * Helper interface for creating globe layers
 */
public interface IWGLayersCreator {

    IWGLayerWaypoints      getWGWaypointsLayer();

    IWGLayerAirports       getWGAirportsLayer();

    IWGLayerAirways        getWGLayerAirways();

    IWGLayerRoute          getWGLayerRoute();

    IWGLayerRouteAlternates getWGLayerRouteAlternates();

    IWGLayerBaseMap        getWGLayerBaseMap();

    IWGLayerOwnship        getWGOwnshipLayer();

    IWGLayerTrack          getWGTrackLayer();

    IWGLayerLiveTrack      getWGLiveTrackLayer();

    IWGLayerWeather        getWGLayerWeather();

    /**
     * Returns the same interface type as getWGLayerWeather, so callers tell the two layers apart
     * only by which accessor they called.
     */
    IWGLayerWeather        getWGLayerLightning();

    IWGLayerAirBP          getWGAirBpLayer();

    IWGLayerGeoNames       getWGGeoNamesLayer();

    /**
     * This is the only accessor with a parameter; callers pass the file name of the tile set the
     * layer should read.
     */
    IWGLayerMBTile         getWGLayerMBTile(String fileName);

    IWGLayerHomeAirport    getWGHomeAirportLayer();

    IWGLayerDirectTo       getWGDirectToLayer();

    IWGLayerHighlight      getWGHighlightLayer();

    IWGLayerSearch getWGSearchLayer();
}
