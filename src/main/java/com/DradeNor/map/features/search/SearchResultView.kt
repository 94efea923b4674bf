/*
 * Callbacks that a search display implements to draw or clear a result.
 */
package com.DradeNor.map.features.search

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface SearchResultView {
    fun onClearSearchResult()
    fun onDrawSearchResult(mapObjectInfo: MapObjectInfo)
}
