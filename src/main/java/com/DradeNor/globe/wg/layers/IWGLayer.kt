/*
 * Defines the four lifecycle calls every globe layer answers to, together with a shared table of
 * draw-order values, label layout importances and cluster numbers. Every constant is fixed at
 * compile time except lastMbTileZOrder, which is one mutable value shared by all layers.
 */
package com.DradeNor.globe.wg.layers

/**
 * Base interface for all layers
 * Defines proper z order for different markers and labels layers
 */
interface IWGLayer {

    companion object {
        const val epsilon: Double = 0.00029036692062274613

        const val ZORDER_BASEMAP = 300 // should be bottom layer
        const val ZORDER_DELTA: Int = 2 // delta between basemap tiles z order
        /**
         * Starts at 1100, between the basemap's 300 and the lowest fixed overlay value of 48100;
         * any change to it is seen by every reader.
         */
        var lastMbTileZOrder = 1100
        /**
         * These values only matter relative to each other, with higher values ordered above lower
         * ones: the route marker at 100350 sits over airways labels at 100150, which sit over the
         * route line at 100100.
         */
        const val ZORDER_DIRECT_TO_LINE = 107100
        const val ZORDER_DIRECT_TO_MARKER = 107200
        const val ZORDER_OWNSHIP_CIRCLE = 108100
        const val ZORDER_OWNSHIP_BEARING_LINE = 108200
        const val ZORDER_OWNSHIP_BEARING_STEP = 108300
        const val ZORDER_OWNSHIP_AIRCRAFT = 108400
        const val ZORDER_LIVE_TRACK_LINE = 80300
        const val ZORDER_LIVE_TRACK_MARKER = 80400
        const val ZORDER_TRACK_LINE = 80100
        const val ZORDER_TRACK_MARKER = 80200
        const val ZORDER_HIGHLIGHT_MOVE_POINT = 100200
        const val ZORDER_MARKER = 90100
        const val ZORDER_ROUTE_LINE = 100100
        const val ZORDER_ROUTE_MARKER = 100350
        const val ZORDER_AIRWAYS_LINES = 50200
        const val ZORDER_AIRWAYS_LABELS = 100150
        const val ZORDER_MARKER_AIRBP = 50100
        const val ZORDER_WEATHER = 49350
        const val ZORDER_LIGHTNING = 49600
        const val ZORDER_MARKER_GEO_NAMES_COUNTRIES = 48200
        const val ZORDER_MARKER_GEO_NAMES_CITIES = 48100
        const val ZORDER_HOME_AIRPORT = 60100
        const val ZORDER_SEARCH_RESULT = 106100
        const val ZORDER_MARKERS_AIRPORT = 50550
        const val ZORDER_LABELS_AIRPORT = 50500
        const val ZORDER_MARKERS_WAYPOINTS = 70100

        /**
         * Route airway labels at 17 rank above plain route labels at 16.
         */
        const val LAYOUT_IMPORTANCE_ROUTE_AIRWAY_LABEL = 17f
        const val LAYOUT_IMPORTANCE_ROUTE_LABEL = 16f

        /**
         * Each layer kind gets its own cluster number from 3 to 9, and no two kinds share one.
         */
        const val CLUSTER_NUMBER_DEFAULT_NO_CLUSTERING = -1 // global default meaning "no clustering"
        const val CLUSTER_NUMBER_COUNTRIES = 4
        const val CLUSTER_NUMBER_CITIES = 5
        const val CLUSTER_NUMBER_WAYPOINTS = 3
        const val CLUSTER_NUMBER_AIRPORTS = 8
        const val CLUSTER_NUMBER_AIRBP = 6
        const val CLUSTER_NUMBER_AIRWAYS = 7
        const val CLUSTER_NUMBER_ROUTE_LABELS = 9
    }

    /**
     * Implementations may leave these as no-ops; WGLayerAirways does, and drives its drawing
     * through showByType instead.
     */
    fun remove()

    fun add()

    fun show()

    fun hide()
}
