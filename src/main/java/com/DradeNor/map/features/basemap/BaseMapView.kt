/*
 * View callback invoked to display the base map.
 */
package com.DradeNor.map.features.basemap

interface BaseMapView {
    fun onShowBaseMap()
}
