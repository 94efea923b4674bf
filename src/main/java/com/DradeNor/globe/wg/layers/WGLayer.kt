package com.DradeNor.globe.wg.layers

import com.mousebird.maply.MaplyBaseController

import unnamed.c80
import unnamed.hc1
import unnamed.l91
import unnamed.pa1
import unnamed.z91

/**
 * Base class for any Globe layer
 */

abstract class WGLayer : IWGLayer, z91 {

    val job: l91

    /**
     * Built on every read, always adding job, so all coroutines of this layer share its lifetime.
     */
    override val coroutineContext: c80
        get() = pa1.a().plus(job)

    companion object {
        // Companion vars are shared by every layer instance, so changing one affects all layers.
        var ZOOM_FOR_MARKERS_MIN = 4
        var ZOOM_FOR_MARKERS_MAX = 10

        var IMPORTANCE_FOR_MARKERS = 65536
        var FETCHES_FOR_MARKERS = 1
        var FETCHES_FOR_MARKERS_GEO_NAMES = 1

        // Textures repeat in both U and V.
        val texSettings = MaplyBaseController.TextureSettings().apply {
            wrapU = true
            wrapV = true
        }
    }

    init {
        job = hc1.b(null, 1, null)
    }
}
