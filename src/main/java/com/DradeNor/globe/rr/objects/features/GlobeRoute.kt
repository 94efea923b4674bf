/*
 * Route feature. The updateRoute overload with arguments only stores the points and endpoints;
 * show draws them and hide removes them. The no-argument updateRoute asks the draw API to redraw
 * on the main thread.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import kotlinx.coroutines.launch

class GlobeRoute(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener) : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureRoute {

    var routeParts: List<MapObjectInfo>? = null
    /**
     * adep and ades may stay null and go to the draw API as they are.
     */
    var adep: MapObjectInfo? = null
    var ades: MapObjectInfo? = null

    override fun selfCheck() {

    }

    override fun updateRoute(points: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?) {
        this.routeParts = points
        this.adep = adep
        this.ades = ades
    }

    override fun show() {
        // Needs updateRoute(points, ...) first; a null routeParts throws here.
        mDrawAPI.showRoute(routeParts!!, adep, ades)
    }

    override fun hide() {
        mDrawAPI.hideRoute()
    }

    override fun updateRoute() {
        // Runs on Dispatchers.Main through GlobeFeature's scope, so callers on other threads still
        // reach the draw API on the main thread.
        launch {
            mDrawAPI.updateRoute()
        }
    }
}
