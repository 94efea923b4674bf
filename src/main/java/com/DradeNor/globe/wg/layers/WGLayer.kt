/*
 * Gives every layer its own coroutine scope on the IO dispatcher, tied to a single Job created at
 * construction. The companion holds marker settings shared by all layers and texture settings that
 * wrap in both directions.
 */
package com.DradeNor.globe.wg.layers

import com.mousebird.maply.MaplyBaseController

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Base class for any Globe layer
 */

abstract class WGLayer : IWGLayer, CoroutineScope {

    val job: Job

    /**
     * The getter runs on every read but always adds the same job, so cancelling job cancels
     * everything launched from this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO.plus(job)

    companion object {
        // These are companion vars, so a change affects every layer.
        var ZOOM_FOR_MARKERS_MIN = 4
        var ZOOM_FOR_MARKERS_MAX = 10

        var IMPORTANCE_FOR_MARKERS = 65536
        var FETCHES_FOR_MARKERS = 1
        var FETCHES_FOR_MARKERS_GEO_NAMES = 1

        val texSettings = MaplyBaseController.TextureSettings().apply {
            wrapU = true
            wrapV = true
        }
    }

    init {
        job = Job()
    }
}
