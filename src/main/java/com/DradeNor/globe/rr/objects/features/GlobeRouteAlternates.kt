/*
 * Alternates feature. updateAlternates with arguments stores the destination and up to two
 * alternates with their route parts. show draws them and hide removes them. The no-argument
 * updateAlternates redraws on the main thread through GlobeFeature's coroutine scope.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import kotlinx.coroutines.launch

class GlobeRouteAlternates(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener) : GlobeFeature(drawAPI, featureInitListener), IGlobeFeatureRouteAlternates {

    var alternate1RouteParts: List<MapObjectInfo>? = null
    var alternate2RouteParts: List<MapObjectInfo>? = null
    var alternate1: MapObjectInfo? = null
    var alternate2: MapObjectInfo? = null
    /**
     * Only field show needs; every other field may be null and is passed on unchanged.
     */
    var ades: MapObjectInfo? = null

    override fun selfCheck() {
    }

    override fun updateAlternates(ades: MapObjectInfo,
                                  alternate1RouteParts: List<MapObjectInfo>?,
                                  alternate2RouteParts: List<MapObjectInfo>?,
                                  alternate1: MapObjectInfo?,
                                  alternate2: MapObjectInfo?) {
        this.ades = ades
        this.alternate1 = alternate1
        this.alternate2 = alternate2
        this.alternate1RouteParts = alternate1RouteParts
        this.alternate2RouteParts = alternate2RouteParts
    }

    override fun show() {
        // Until updateAlternates has set ades, show does nothing instead of throwing. Once ades is
        // set, null alternates or route parts go to the draw API as they are.
        ades?.let {
            mDrawAPI.showAlternates(it, alternate1RouteParts, alternate2RouteParts, alternate1, alternate2)
        }
    }

    override fun hide() {
        mDrawAPI.hideAlternates()
    }

    override fun updateAlternates() {
        // launch runs on Dispatchers.Main through GlobeFeature's scope and is cancelled along with
        // its job.
        launch {
            mDrawAPI.updateAlternates()
        }
    }
}
