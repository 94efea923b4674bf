/*
 * Radar layer on WGLayerWeatherBase with fixed constructor arguments; each time-point layer gets
 * its own draw priority and at most two simultaneous fetches.
 */
package com.DradeNor.globe.wg.layers.weather

import com.DradeNor.globe.wg.layers.IGlobeController
import com.mousebird.maply.CoordSystem
import com.mousebird.maply.QuadImageTileLayer

class WGLayerWeather(globeController: IGlobeController,
                     cacheManager: CacheManager,
                     downloadListener: IWGWxLayer.OnDownloadTimePointListener
) : WGLayerWeatherBase("C09-0x0374-0", globeController, cacheManager, downloadListener,2, 14), IWGLayerWeather {

    override fun createLayer(
        coordSystem: CoordSystem,
        tileSource: QuadImageTileLayer.TileSource,
        layerNumber: Int,
        time: String): QuadImageTileLayer
    {
        val layer = super.createLayer(coordSystem, tileSource, layerNumber, time)
        // The priority rises by 2 for each layer number, so each time-point layer gets a distinct
        // value; layer 3, for example, gets 49456.
        layer.setDrawPriority(49450+layerNumber*2)
        layer.setSimultaneousFetches(2)
        return layer
    }

}
