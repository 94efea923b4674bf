/*
 * Base for globe features that runs coroutines. launch uses Dispatchers.Main plus this instance's
 * job, so launched work runs on the main thread and cancelling job cancels all of it.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.objects.AbstractGlobeFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class GlobeFeature(drawAPI: IDrawAPI, featureInitListener: FeatureInitListener) : AbstractGlobeFeature(drawAPI, featureInitListener), CoroutineScope {

    /**
     * Custom getter that reads job on each access.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    val job = Job()
}
