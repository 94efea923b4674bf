/*
 * Forwards each search-result request unchanged to the injected feature controller. Drawing calls
 * showSearchResult with the given info, and clearing calls hideSearchResult.
 */
package com.DradeNor.map.features.search

import com.DradeNor.globe.rr.features.IFeatureController
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

class SearchResultPresenterImpl(private val featureController: IFeatureController) : SearchResultPresenter {

    override fun actionClearSearchResult() {
        featureController.hideSearchResult()
    }

    override fun actionDrawSearchResult(mapObjectInfo: MapObjectInfo) {
        featureController.showSearchResult(mapObjectInfo)
    }

}
