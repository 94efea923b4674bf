package com.DradeNor.map.features.highlight

import com.DradeNor.globe.rr.features.IFeatureController
import com.DradeNor.map.features.route.MapObjectConverter

import unnamed.RoutePoint2 as RoutePoint

class HighlightPointPresenterImpl(
    private val featureController: IFeatureController
) : HighlightPointPresenter<RoutePoint> {

    override fun clearHighlightPoint() {
        featureController.clearHighlightPoint()
    }

    override fun actionHighlightPoint(point: RoutePoint) {
        // A point the converter cannot map yields null and is skipped; any previous highlight
        // stays in place.
        MapObjectConverter.convertPoint(point)?.let { featureController.highlightPoint(it) }
    }

}
