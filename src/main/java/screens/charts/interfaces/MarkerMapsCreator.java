/*
 * Maps each chart marker layer to the SQLite file that holds its data; only the two airway layers
 * also name a .map file. Every other constant leaves the map file name empty, and the user
 * waypoint layer leaves both names empty.
 */
package screens.charts.interfaces;

public abstract class MarkerMapsCreator {

    public enum LAYERS {
        AIRPORTS("MapAirports.sqlite", ""),

        AIRWAYS_LOW("LowMapAirways.sqlite", "LowMapAirways.map"),
        AIRWAYS_HIGH("HighMapAirways.sqlite", "HighMapAirways.map"),

        AIRWAYS_LOW_LABELS("MapLowAirwaysMarkers.sqlite", ""),
        AIRWAYS_HIGH_LABELS("MapHighAirwaysMarkers.sqlite", ""),

        WAYPOINTS_HIGH_MINOR("HighMapMinorWaypoints.sqlite", ""),
        WAYPOINTS_LOW_MINOR("LowMapMinorWaypoints.sqlite", ""),
        WAYPOINTS_MINOR("MapMinorWaypoints.sqlite", ""),

        WAYPOINTS_HIGH("HighMapWaypoints.sqlite", ""),
        WAYPOINTS_LOW("LowMapWaypoints.sqlite", ""),
        WAYPOINTS("MapWaypoints.sqlite", ""),
        VRP_WAYPOINTS("VrpPoints.sqlite", ""),

        USER_WAYPOINTS("", ""),

        AIRSPACES("Airspaces.sqlite", ""),
        AIRBP("airbp.sqlite", ""),
        STATE("Countries.sqlite", ""),
        CITY("Cities.sqlite", ""),
        ;

        /**
         * Both fields are public and final, so they can be read directly as well as through the
         * getters; an empty string means the layer has no file of that kind.
         */
        public final String sqlFileName;
        public final String mapFileName;

        LAYERS(String sqlFileName, String mapFileName) {
            this.sqlFileName = sqlFileName;
            this.mapFileName = mapFileName;
        }

        public String getMapFileName() {
            return mapFileName;
        }

        public String getSqlFileName() {
            return sqlFileName;
        }
    }
}
