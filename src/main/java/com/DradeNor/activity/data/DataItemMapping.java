/*
 * Static table mapping the airway file names known here to the file names reported by the high and
 * low airway map layers. The static block fills it once, when the class loads.
 */
package com.DradeNor.activity.data;

import java.util.HashMap;
import java.util.Map;

import screens.charts.interfaces.MarkerMapsCreator;

public class DataItemMapping {
    public static final String SQL_FILE_LOW_AIRWAYS = "MapLowAirways.sqlite";
    public static final String MAP_FILE_LOW_AIRWAYS = "MapLowAirways.map";
    public static final String SQL_FILE_HIGH_AIRWAYS = "MapHighAirways.sqlite";
    public static final String MAP_FILE_HIGH_AIRWAYS = "MapHighAirways.map";
    /**
     * Four entries, a .map and a .sqlite file for each of the high and low layers; lookups with
     * any other key return null.
     */
    public static final Map<String, String> SUPPORTED_FILES = new HashMap<>();
    static {
        SUPPORTED_FILES.put(MAP_FILE_HIGH_AIRWAYS, MarkerMapsCreator.LAYERS.AIRWAYS_HIGH.getMapFileName());
        SUPPORTED_FILES.put(MAP_FILE_LOW_AIRWAYS, MarkerMapsCreator.LAYERS.AIRWAYS_LOW.getMapFileName());
        SUPPORTED_FILES.put(SQL_FILE_HIGH_AIRWAYS, MarkerMapsCreator.LAYERS.AIRWAYS_HIGH.getSqlFileName());
        SUPPORTED_FILES.put(SQL_FILE_LOW_AIRWAYS, MarkerMapsCreator.LAYERS.AIRWAYS_LOW.getSqlFileName());
    }
}
