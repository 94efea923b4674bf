/*
 * Callback that gets the geo-names state the controller returned.
 */
package com.DradeNor.map.features.geonames

interface GeoNamesView {
    fun onDrawGeoNames(state: Int)
}
