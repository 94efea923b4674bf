/*
 * Holds the integer codes each map layer uses for its states, grouped by layer, with a source-only
 * annotation class after each group. Six of the groups also get an array that pairs each code with
 * a display label. Codes repeat across groups (0 is OFF for airports, airways and waypoints), so a
 * code only means something together with its group. Layers receive a code through showByType and
 * compare it with their group's OFF code; the weather group starts at 10 while the others start at
 * 0 or -1.
 */
package com.DradeNor.globe.wg.drawapi

/**
 * Constants holder
 * provides default constants values:
 * - layer enable/disable states
 * - default values for layer nextState
 * */

class WGModel{

    /**
     * The companion is named NextWGObject, so callers write WGModel.NextWGObject.X or import
     * NextWGObject directly, as WGLayerAirways does.
     */
    companion object NextWGObject {

        /**
         * -1 marks no focus, which leaves 0 and up for the actual focus modes.
         */
        const val FOCUS_LOCATION_NON = -1
        const val FOCUS_LOCATION = 0
        const val FOCUS_LOCATION_TRACK = 1

        /**
         * SOURCE retention drops this annotation from compiled classes, so it cannot be read at
         * runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class LocationFocusLayer

        const val FOCUS_ROUTE_NON = -1
        const val FOCUS_ROUTE_ON_CENTER = 0
        const val FOCUS_ROUTE_ON_ADEP = 1
        const val FOCUS_ROUTE_ON_ADES = 2

        @Retention(AnnotationRetention.SOURCE)
        annotation class RouteFocusLayer

        const val GN_GROUP_OFF = 0
        const val GN_GROUP_ON = 1

        @Retention(AnnotationRetention.SOURCE)
        annotation class GeoNamesLayer

        const val ARP_GROUP_OFF = 0
        const val ARP_GROUP_IFR = 1
        const val ARP_GROUP_VFR = 2
        const val ARP_GROUP_ALL = 3
        const val ARP_GROUP_HP = 4

        @Retention(AnnotationRetention.SOURCE)
        annotation class AirportsLayer

        const val AW_GROUP_OFF = 0
        const val AW_GROUP_HIGH = 1
        const val AW_GROUP_LOW = 2

        @Retention(AnnotationRetention.SOURCE)
        annotation class AirwaysLayer

        const val WPT_GROUP_OFF = 0
        const val WPT_GROUP_ON = 1
        const val WPT_GROUP_USER = 2
        const val WPT_GROUP_VRP = 3
        const val WPT_GROUP_ALL = 4

        @Retention(AnnotationRetention.SOURCE)
        annotation class WaypointsLayer

        /**
         * Weather codes start at 10, so they cannot serve as indexes into WX_STATES, where index 0
         * holds code 10.
         */
        const val WEATHER_GROUP_OFF = 10
        const val WEATHER_GROUP_WEATHER_LIGHTNING = 11
        const val WEATHER_GROUP_WEATHER = 12
        const val WEATHER_GROUP_LIGHTNING = 13

        @Retention(AnnotationRetention.SOURCE)
        annotation class WXStates

        /**
         * Time points are zero-based, six slots from 0 to 5.
         */
        const val WEATHER_TIME_POINT_1 = 0
        const val WEATHER_TIME_POINT_2 = 1
        const val WEATHER_TIME_POINT_3 = 2
        const val WEATHER_TIME_POINT_4 = 3
        const val WEATHER_TIME_POINT_5 = 4
        const val WEATHER_TIME_POINT_6 = 5

        @Retention(AnnotationRetention.SOURCE)
        annotation class WeatherTimePoints

        const val AIRBP_GROUP_OFF = 0
        const val AIRBP_GROUP_ON = 1

        @Retention(AnnotationRetention.SOURCE)
        annotation class AirBpLayer

        /**
         * Entries are in ascending code order from 0, so here index equals code: AIRPORT_STATES[3]
         * is (3, "ALL").
         */
        val AIRPORT_STATES = arrayOf(
                Pair(ARP_GROUP_OFF, "OFF"),
                Pair(ARP_GROUP_IFR, "IFR"),
                Pair(ARP_GROUP_VFR, "VFR"),
                Pair(ARP_GROUP_ALL, "ALL"),
                Pair(ARP_GROUP_HP, "HP")
        )

        val WAYPOINTS_STATES = arrayOf(
                Pair(WPT_GROUP_OFF, "OFF"),
                Pair(WPT_GROUP_ON, "ON"),
                Pair(WPT_GROUP_USER, "USER"),
                Pair(WPT_GROUP_VRP, "VRP"),
                Pair(WPT_GROUP_ALL, "ALL")
        )

        val AIRWAYS_STATES = arrayOf(
                Pair(AW_GROUP_OFF, "OFF"),
                Pair(AW_GROUP_HIGH, "HIGH"),
                Pair(AW_GROUP_LOW, "LOW")
        )

        val GEO_NAMES_STATE = arrayOf(
                Pair(GN_GROUP_OFF, "OFF"),
                Pair(GN_GROUP_ON, "ON"))

        val AIRBP_STATES = arrayOf(
                Pair(AIRBP_GROUP_OFF, "OFF"),
                Pair(AIRBP_GROUP_ON, "ON"))

        /**
         * Here index and code differ: WX_STATES[1] is (11, "2"), because the labels count
         * positions from 1 and do not show the codes.
         */
        val WX_STATES = arrayOf(
                Pair(WEATHER_GROUP_OFF, "1"),
                Pair(WEATHER_GROUP_WEATHER_LIGHTNING, "2"),
                Pair(WEATHER_GROUP_WEATHER, "3"),
                Pair(WEATHER_GROUP_LIGHTNING, "4")
        )

        /**
         * Index equals code and each label is the code plus one, for example WEATHER_TIME_POINT_6
         * = 5 is labelled "6".
         */
        val WEATHER_TIME_POINTS = arrayOf(
                Pair(WEATHER_TIME_POINT_1, "1"),
                Pair(WEATHER_TIME_POINT_2, "2"),
                Pair(WEATHER_TIME_POINT_3, "3"),
                Pair(WEATHER_TIME_POINT_4, "4"),
                Pair(WEATHER_TIME_POINT_5, "5"),
                Pair(WEATHER_TIME_POINT_6, "6")
        )
    }
}
