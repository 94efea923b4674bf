/*
 * Draws the polar-region airway segments on the globe as great-circle line vectors, with one added
 * component per tile. renderSegments either re-enables the component already added for a tile or
 * builds a new one. To build one, it takes the segment list from an LRU cache, or from the airways
 * database on a miss. clearSegments removes every added component, but the cache stays filled, so
 * later renders skip the database.
 */
package com.DradeNor.globe.wg.layers.helpers

import android.util.LruCache
import android.util.Pair
import com.DradeNor.database.Db
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.view.WGAirwayVectorInfo
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.Point2d
import com.mousebird.maply.VectorObject
import utils.LogUtils

/**
 * An additional layer for drawing airways segments for the polar region.
 */

class WGLayerAirwayPolarRegion constructor(private val globeController: IGlobeController) {

    private val TAG = WGLayerAirwayPolarRegion::class.simpleName

    /**
     * Holds the segment list for each tile, up to 50 entries by default.
     */
    private val cacheMOI = MapAirwayInfoLruCache()
    /**
     * Maps each tile to the component currently on the globe for it; renderSegments fills it and
     * clearSegments empties it.
     */
    private val vectorsComponent = LinkedHashMap<MaplyTileID, ComponentObject>(10)

    private val vectorInfo: WGAirwayVectorInfo = WGAirwayVectorInfo()

    /**
     * Builds one two-point vector for each (start, end) pair, where each point is a (lat, lon)
     * pair in degrees. A null or empty list gives no vectors.
     */
    private fun createVectors(airways: List<Pair<Pair<Double, Double>, Pair<Double, Double>>>?): List<VectorObject> {
        val vectors = mutableListOf<VectorObject>()

        if (!airways.isNullOrEmpty()) {
            for (line in airways) {
                val vector = VectorObject()
                // Each pair holds (lat, lon); Point2d expects (lon, lat)
                val geoCoords = arrayOf(
                    Point2d.FromDegrees(line.first.second, line.first.first),
                    Point2d.FromDegrees(line.second.second, line.second.first)
                )
                vector.addLinear(geoCoords)
                // Splits the straight segment into points along the great circle, so the line
                // follows the curve of the globe.
                vector.subdivideToGlobeGreatCircle(0.00029036692062274613)
                vectors.add(vector)
            }
        }

        return vectors
    }

    /**
     * Removes all components in one call on the current thread, then forgets them. Nothing happens
     * when none have been added.
     */
    fun clearSegments() {
        if (vectorsComponent.isNotEmpty()) {
            globeController.removeObjects(
                vectorsComponent.values.toList(), MaplyBaseController.ThreadMode.ThreadCurrent
            )
            vectorsComponent.clear()
        }
    }

    fun renderSegments(maplyTileID: MaplyTileID) {
        val vectorComponent = vectorsComponent[maplyTileID]
        vectorComponent?.let {
            globeController.enableObject(vectorComponent, MaplyBaseController.ThreadMode.ThreadCurrent)
        }
        // Once the tile's component has been re-enabled, its vectors are not added a second time.
        if (vectorComponent != null) {
            return
        }
        var mapObjects = cacheMOI[maplyTileID]
        if (mapObjects == null) {
            val database = Db.getAirways()
            // The query does not depend on the tile, so every new tile key caches the same full
            // set of polar segments. An empty result is still cached.
            mapObjects = database.getAirwaySegmentsInPolarRegion()
            if (mapObjects.isEmpty()) {
                LogUtils.LOGD(TAG, "mapObjects is null")
            }
            cacheMOI.put(maplyTileID, mapObjects)
        }

        val vectorObjects = mutableListOf<VectorObject>()
        vectorObjects.addAll(createVectors(mapObjects))

        // An empty vector list adds no component, so the next call for this tile rebuilds from the
        // cache.
        if (vectorObjects.isNotEmpty()) {
            val compObj = globeController.addVectors(
                vectorObjects, vectorInfo, MaplyBaseController.ThreadMode.ThreadCurrent
            )
            vectorsComponent[maplyTileID] = compObj
        }
    }

    private class MapAirwayInfoLruCache(size: Int = 50) :
        LruCache<MaplyTileID, List<Pair<Pair<Double, Double>, Pair<Double, Double>>>>(size) {
        override fun entryRemoved(
                    evicted: Boolean,
                    key: MaplyTileID?,
                    oldValue: List<Pair<Pair<Double, Double>, Pair<Double, Double>>>?,
                    newValue: List<Pair<Pair<Double, Double>, Pair<Double, Double>>>?) {
        }
    }
}
