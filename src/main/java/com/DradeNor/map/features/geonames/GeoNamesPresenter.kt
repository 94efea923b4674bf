/*
 * Declares one action that sets how geo names are shown, by integer state.
 */
package com.DradeNor.map.features.geonames

interface GeoNamesPresenter {
    fun actionShowGeoNamesState(state: Int)
}
