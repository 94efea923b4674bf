/*
 * Highlights route points on the map by converting each to a map object before handing it to the
 * feature controller.
 */
package com.DradeNor.map.features.highlight

import com.DradeNor.globe.rr.features.IFeatureController
import com.DradeNor.map.features.route.MapObjectConverter

import com.dradenor.routeparser.model.IRoutePoint

class HighlightPointPresenterImpl(
    private val featureController: IFeatureController
) : HighlightPointPresenter<IRoutePoint> {

    override fun clearHighlightPoint() {
        featureController.clearHighlightPoint()
    }

    override fun actionHighlightPoint(point: IRoutePoint) {
        // When the converter returns null the point is skipped and the controller is not called at
        // all.
        MapObjectConverter.convertPoint(point)?.let { featureController.highlightPoint(it) }
    }

}
