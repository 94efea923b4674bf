/*
 * Builds the screen markers for waypoints and supplies what a clustered marker layer needs for
 * them. Each marker's bitmap, an icon with the object's name as a label, is looked up by urn in a
 * memory-bounded LRU cache. It is drawn only on a miss and is uploaded as a texture through the
 * globe controller on every call. Waypoints for a tile come from WaypointMapInfoProvider, with the
 * query chosen by tile level. Importance comes from a fixed table keyed by icon type, and the
 * cluster generator and marker info both use cluster group 3.
 */
package com.DradeNor.globe.wg.layers.helpers

import android.graphics.Bitmap
import android.util.LruCache

import androidx.annotation.VisibleForTesting

import com.DradeNor.database.WaypointMapInfoProvider
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGMarkerInfo
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.ScreenMarker

open class BaseLayerWaypointsHelper(private val globeController: IGlobeController, currentState: Int) : BaseLayerHelper(globeController, currentState) {
	private val utils =
		Utils()

	private val markerInfo = WGMarkerInfo()

	// Get max available VM memory, exceeding this amount will throw an OME (Out Of Memory exception)
	//Use 1/16th of the available memory for this memory cache.
	private val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
	/**
	 * Capacity in kilobytes, the same unit sizeOf returns. For example, a heap limit of 262144 KB
	 * gives 16384 KB. It is computed once, when the helper is built.
	 */
	val cacheSize = maxMemory / 16
	private val bitmapCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(cacheSize) {
		// Weighs each entry by its pixel bytes in whole kilobytes. A 100×40 ARGB_8888 bitmap of
		// 16000 bytes counts as 15.
		override fun sizeOf(key: String, bitmap: Bitmap): Int {
			// The cache size will be measured in kilobytes.
			return bitmap.byteCount / 1024
		}

		// Recycle bitmaps that leave the cache
		override fun entryRemoved(evicted: Boolean, key: String?, oldValue: Bitmap?, newValue: Bitmap?) {
			// Runs for eviction, explicit removal, evictAll and replacement by put. Any bitmap
			// leaving the cache is therefore recycled and must not be drawn again.
			super.entryRemoved(evicted, key, oldValue, newValue)
			if (oldValue != null && !oldValue.isRecycled) {
                oldValue.recycle()
			}
		}
	}

	override fun createMarker(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, importance: Float): ScreenMarker {

		var bmp = bitmapCache[mapObjectInfo.urn]
		if(bmp == null) {
			var icon = WaypointMarkerCreator.getIcon(mapObjectInfo.iconType)
			bmp = BitmapLabel.createIconMarkerWithLabel(mapObjectInfo.name, icon)
			bitmapCache.put(mapObjectInfo.urn, bmp)
		}

		val width = bmp.width.toDouble()
		val height = bmp.height.toDouble()

		// A new texture is added on every call, whether the bitmap came from the cache or not.
		// texture!! throws if addTexture returns null.
		val texture = globeController.addTexture(bmp, textureSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        return WaypointMarkerCreator.create(isSelectable, mapObjectInfo, userObject, texture!!, width, height, importance)
	}


	override fun getClusterGenerator(): ClusterGenerator? {
		return RRMarkersClusterGenerator(3).apply { setShowTopMarker(true) }
	}

	override fun getMapObjects(left: Double, top: Double, right: Double, bottom: Double, mapObjectType: Int, maplyTileID: MaplyTileID): List<MapObjectInfo> {
        val lvl = maplyTileID.level

        return when {
            // Levels 0 to 7 use the three-letter query. Level 8 is outside this range and falls
            // through to else.
            lvl in (LIMIT_TO_SHOW_ALL_WAYPOINTS_MIN..LIMIT_TO_SHOW_ALL_WAYPOINTS_MAX -1) ->
                WaypointMapInfoProvider.getWaypointsInSector3Letter(left, top, right, bottom, mapObjectType)

            // Only level 9 passes lvl - 2, which is 7. Level 8 and levels 10 and up pass lvl + 5,
            // so level 8 gives 13 and level 12 gives 17.
            lvl == LIMIT_TO_SHOW_ALL_WAYPOINTS_MAX + 1 -> //9
                WaypointMapInfoProvider.getWaypointsInSectorByType(left, top, right, bottom, mapObjectType, lvl - 2)

            else -> WaypointMapInfoProvider.getWaypointsInSectorByType(left, top, right, bottom, mapObjectType, lvl + 5)
        }
	}


	/**
	 * Sets the fields on the single shared WGMarkerInfo and returns that same instance on every
	 * call. Group 3 matches the cluster generator.
	 */
	override fun getMarkerInfo(): MarkerInfo = markerInfo.apply {
		clusterGroup = 3
		drawPriority = 70100
	}

	override fun pickUpImportance(mapObjectInfo: MapObjectInfo) = utils.pickUpImportance(mapObjectInfo)

	/**
	 * The base removal runs first. evictAll then recycles every cached bitmap through entryRemoved
	 * and leaves the cache empty.
	 */
	override fun removeLayer() {
		super.removeLayer()
		bitmapCache.evictAll()
	}

    open class Utils {

        @VisibleForTesting
        fun pickUpImportance(waypoint: MapObjectInfo) = switchImportance(waypoint.iconType)

        @VisibleForTesting
        fun switchImportance(type: Int) =
                when(type) {
                    1 -> 0.81f
                    2 -> 0.96f
                    3 -> 0.99f
                    4 -> 0.97999996f
                    5 -> 0.71f
                    6 -> 0.96999997f
                    7 -> 0.90999997f
                    16 -> 0.55f
                    32 -> 0.56f
                    else -> DEFAULT_IMPORTANCE
                }
    }

    companion object {
        const val DEFAULT_IMPORTANCE = 0.1f
        const val LIMIT_TO_SHOW_ALL_WAYPOINTS_MIN = 0
        const val LIMIT_TO_SHOW_ALL_WAYPOINTS_MAX = 8
        const val RRWaypointTypeWeightMajor = 0.95f
        const val RRWaypointTypeWeightDME = 0.7f
        const val RRWaypointTypeWeightBeacon = 0.9f
        const val RRWaypointTypeWeightDPN = 0.8f
        const val RRWaypointTypeWeightOther = 0.5f
    }

}
