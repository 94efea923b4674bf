/*
 * Presenter contract with two actions: showing the base map and updating it.
 */
package com.DradeNor.map.features.basemap

interface BaseMapPresenter {
    fun actionShowBaseMap()
    fun actionUpdateBaseMap()
}
