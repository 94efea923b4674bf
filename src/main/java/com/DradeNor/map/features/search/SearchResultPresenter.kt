/*
 * Presenter contract to draw one search result from its info, or to clear it.
 */
package com.DradeNor.map.features.search

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface SearchResultPresenter {

    fun actionClearSearchResult()

    fun actionDrawSearchResult(mapObjectInfo: MapObjectInfo)

}
