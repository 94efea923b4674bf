/*
 * Draws NAT airways on the globe as paged great-circle lines with rotated text labels, one tile at
 * a time. The QuadPagingLayer built during init calls startFetchForTile for each tile. At levels 6
 * to 8, renderAirwaysNat reads the tile's airway points from an LRU cache or the database, groups
 * them by identifier into AirwayNat objects, and turns them into vectors and screen markers. The
 * resulting ComponentObjects are kept per tile in vectorsComponent and markersComponent, so an
 * unloaded tile is only disabled and a later fetch can enable it again without rebuilding. clear
 * removes everything once the zoom drops below 6.
 */
package com.DradeNor.globe.wg.layers.helpers

import lorrevio.App
import android.graphics.Bitmap
import android.location.Location
import android.util.LruCache
import com.DradeNor.R
import com.DradeNor.database.Db
import com.DradeNor.globe.rr.objects.features.markers.MapAirwayInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.WGLayer
import com.DradeNor.globe.wg.layers.view.WGAirwayVectorInfo
import com.DradeNor.middleLocation
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.Point2d
import com.mousebird.maply.QuadPagingLayer
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.SphericalMercatorCoordSystem
import com.mousebird.maply.VectorObject
import java.util.concurrent.atomic.AtomicInteger
import utils.LogUtils

class WGLayerAirwaysNatHelper(private val globeController: IGlobeController) :
    IWGBaseLayerRemover {

    /**
     * Label position plus a rotation in degrees; createAirwayNatLabel negates the rotation and
     * converts it to radians.
     */
    class RotationLocation(val loc: Location, val rotation: Float)
    /**
     * One airway: its points in input order, and a direction string that getCorrectBitmap maps to
     * a label image.
     */
    class AirwayNat(val ident: String, val direction: String, val points: List<MapObjectInfo>)

    val TAG = WGLayerAirwaysNatHelper::class.simpleName

    /**
     * Assigned by initAirwaysNatLayer inside init, so it is set before removeLayer can be called.
     */
    lateinit var airwaysNatLayer: QuadPagingLayer


    private var settings: MaplyBaseController.TextureSettings = MaplyBaseController.TextureSettings()

//    Caches
    private val cacheMOI = MapAirwayInfoLruCache()
    /**
     * Per-tile components: renderAirwaysNat adds them, tileDidUnload disables them, and only clear
     * removes them. The 50 is only an initial capacity, not a size limit.
     */
    private var vectorsComponent = LinkedHashMap<MaplyTileID, ComponentObject>(50)
    private var markersComponent = LinkedHashMap<MaplyTileID, ComponentObject>(50)

//    Marker
    private var markerInfo: MarkerInfo = MarkerInfo()
//    Vector
    private var vectorInfo: WGAirwayVectorInfo = WGAirwayVectorInfo()

    /**
     * Level of the most recent tile request; tileDidUnload reads it to choose between clearing
     * everything and hiding a single tile.
     */
    private var currentZoomLevel: AtomicInteger = AtomicInteger(1)

    private var bitmapUndirected: Bitmap
    private var bitmapInitialRight: Bitmap
    private var bitmapInitialLeft: Bitmap

    init {
        // Labels get the highest layout importance and cluster group 7, which matches the
        // generator created with 7 in initAirwaysNatLayer.
        markerInfo.setLayoutImportance(Float.MAX_VALUE)
        markerInfo.disposeAfterUse = true
        markerInfo.setDrawPriority(100150)
        markerInfo.setClusterGroup(7)

        bitmapUndirected =
            AirwaysLabelsUtils.getBitmapFromResources(App.getAppContext(), R.drawable.ic_airway_label)
        bitmapInitialRight =
            AirwaysLabelsUtils.getBitmapFromResources(
                App.getAppContext(),
                R.drawable.ic_airway_label_right
            )
        bitmapInitialLeft =
            AirwaysLabelsUtils.getBitmapFromResources(App.getAppContext(), R.drawable.ic_airway_label_left)


        // Runs last, so the bitmaps and marker settings are in place before the layer can fetch
        // tiles.
        initAirwaysNatLayer(globeController)
    }

    /**
     * Groups entries by airwayIdent, keeping idents in first-seen order and points in input order;
     * the direction is taken from the last matching entry. For example, entries A, B, A give two
     * airways, and A has two points. Each group has at least one point, which
     * calculateMarkerPosition relies on.
     */
    private fun convertMapObjects(mapObjects: List<MapAirwayInfo>): List<AirwayNat> {
        val airways: ArrayList<AirwayNat> = ArrayList()

        val identList = mapObjects.map { it.airwayIdent }.distinct()

        for (ident in identList) {
            val infoList: ArrayList<MapObjectInfo> = ArrayList()
            var direction: String = ""
            for (info in mapObjects) {
                if (info.airwayIdent == ident) {
                    infoList.add(info)
                    direction = info.direction
                }
            }
            airways.add(AirwayNat(ident, direction, infoList))
        }
        return airways
    }


    /**
     * Find middle location between locations
     */
    private fun calculateMarkerPosition(airway: AirwayNat): RotationLocation {
        // A single point gives no bearing, so the label sits on that point without rotation.
        if (airway.points.size == 1) {
            return RotationLocation(airway.points[0].location, 0f)
        }

        // Picks the pair of points around the middle: with 5 points middlePoint is 2, so points[1]
        // and points[2] are used; with 4 points the same pair is used.
        val middlePoint = airway.points.size / 2
        val firstPoint = airway.points[middlePoint - 1].location

        val middleLocation = middleLocation(firstPoint, airway.points[middlePoint].location)

        // The rotation is the bearing from the first point of the pair to the midpoint, minus 85
        // degrees; a bearing of 90 gives 5.
        val rotationLocation = RotationLocation(middleLocation, firstPoint.bearingTo(middleLocation) - 85f)

        return rotationLocation
    }

    /**
     * Create markers
     */
    private fun createAirwayNatLabels(airways: List<AirwayNat>): List<ScreenMarker> {
        val markers: ArrayList<ScreenMarker> = ArrayList()

        if (airways.isEmpty()) {
            return markers
        }

        for (airway in airways) {
            // Each identifier is drawn onto the image chosen by its direction and then registered
            // as a texture on the calling thread; the marker is sized to the bitmap's pixel width
            // and height.
            val bitmap = AirwaysLabelsUtils.drawTextToBitmap(
                getCorrectBitmap(airway.direction),
                airway.ident
            )
            val marker = globeController.addTexture(
                bitmap, settings, MaplyBaseController.ThreadMode.ThreadCurrent
            )
            val size = Point2d(
                bitmap.width.toDouble(),
                bitmap.height.toDouble()
            )
            markers.add(
                createAirwayNatLabel(
                    calculateMarkerPosition(airway),
                    size,
                    marker
                )
            )
        }

        return markers
    }

    /**
     * Create Vectors
     */
    private fun createAirwayNatVectors(airways: List<AirwayNat>): List<VectorObject> {
        val vectors: ArrayList<VectorObject> = ArrayList()
        if (airways.isEmpty()) {
            return vectors
        }
        for (airway in airways) {
            val airwayVector = VectorObject()
            // FromDegrees takes longitude first, then latitude.
            val points = airway.points.map {
                Point2d.FromDegrees(
                    it.location.longitude,
                    it.location.latitude
                )
            }
            airwayVector.addLinear(points.toTypedArray())
            // Subdivides the line along great circles so that it follows the globe's curve between
            // points.
            airwayVector.subdivideToGlobeGreatCircle(0.00029036692062274613)
            vectors.add(airwayVector)
        }
        return vectors
    }


    private fun createAirwayNatLabel(
        locRot: RotationLocation,
        size: Point2d,
        tex: MaplyTexture
    ): ScreenMarker {
        val marker = ScreenMarker()
        marker.loc =
            Point2d.FromDegrees(locRot.loc.longitude.toDouble(), locRot.loc.latitude.toDouble())

        marker.size = size
        marker.tex = tex
        // The stored degrees are negated and converted to radians, so 5 becomes about -0.087.
        marker.rotation = Math.toRadians(-locRot.rotation.toDouble())
        return marker
    }

    private fun getCorrectBitmap(direction: String): Bitmap{
        // ">" and "<" select the directional images; any other value, an empty direction included,
        // gets the undirected one.
        return when (direction) {
            ">" -> {
                bitmapInitialRight
            }
            "<" -> {
                bitmapInitialLeft
            }
            else -> {
                bitmapUndirected
            }
        }
    }

    private fun initAirwaysNatLayer(wgGlobeController: IGlobeController) {
//    Init source objects
        val coordSystem = SphericalMercatorCoordSystem()

//    Create Layer
        val pagingInterface: QuadPagingLayer.PagingInterface =
            object : QuadPagingLayer.PagingInterface {
                override fun startFetchForTile(
                    quadPagingLayer: QuadPagingLayer,
                    tileID: MaplyTileID
                ) {
                    // Recorded before the level check, so tileDidUnload sees the latest requested
                    // level even when it is outside 6 to 8.
                    currentZoomLevel.set(tileID.level)

                    // Airways are drawn only at levels 6 to 8, inside the layer's range of 5 to 9.
                    if (tileID.level in 6..8) {
                        val mbr = quadPagingLayer.geoBoundsForTile(tileID)
                        val latMin = mbr.ll.toDegrees().x
                        val latMax = mbr.ur.toDegrees().y
                        val lonMin = mbr.ur.toDegrees().x
                        val lonMax = mbr.ll.toDegrees().y
                        renderAirwaysNat(
                            latMin,
                            latMax,
                            lonMin,
                            lonMax,
                            tileID
                        )
                    }

                    // Reported as loaded on every path, including levels where nothing is drawn,
                    // so the layer does not wait on the tile.
                    quadPagingLayer.tileDidLoad(tileID)
                }

                override fun tileDidUnload(tileID: MaplyTileID) {
                    // Below level 6 all components are removed through the interface's clear.
                    // Otherwise, unloaded tiles below level 8 are disabled so renderAirwaysNat can
                    // enable them again, while level 8 tiles stay as they are.
                    if(currentZoomLevel.get() < 6){
                        clear()
                    }else {
                        // Hide markers and vectors of the unloaded tile
                        if (tileID.level < 8) {
                            globeController.disableObject(vectorsComponent[tileID], MaplyBaseController.ThreadMode.ThreadCurrent)
                            globeController.disableObject(markersComponent[tileID], MaplyBaseController.ThreadMode.ThreadCurrent)
                        }
                    }
                }


                override fun clear() {
                    // Uses the same lock as renderAirwaysNat, so the maps are not emptied while a
                    // tile's components are being stored.
                    synchronized(lock) {
                        if (vectorsComponent.isNotEmpty() || markersComponent.isNotEmpty()) {
                            wgGlobeController.removeObjects(
                                markersComponent.values.toList(),
                                MaplyBaseController.ThreadMode.ThreadCurrent
                            )
                            markersComponent.clear()
                            wgGlobeController.removeObjects(
                                vectorsComponent.values.toList(),
                                MaplyBaseController.ThreadMode.ThreadCurrent
                            )
                            vectorsComponent.clear()
                        }
                    }
                }

                override fun minZoom(): Int = 5
                override fun maxZoom(): Int = 9


            }

        airwaysNatLayer = QuadPagingLayer(
            wgGlobeController.getMaplyBaseController(),
            coordSystem,
            pagingInterface
        )
        airwaysNatLayer.setImportance(WGLayer.IMPORTANCE_FOR_MARKERS)
        airwaysNatLayer.setSimultaneousFetches(WGLayer.FETCHES_FOR_MARKERS)
        airwaysNatLayer.setSingleLevelLoading(true)
        airwaysNatLayer.setUseTargetZoomLevel(true)

//        Clustering
        val generator: ClusterGenerator = RRMarkersClusterGenerator(7)
        generator.setShowTopMarker(true)

        wgGlobeController.getMaplyBaseController().addClusterGenerator(generator)

//    Add Layer
        wgGlobeController.addLayer(airwaysNatLayer)
    }

    /**
     * Guards vectorsComponent and markersComponent inside renderAirwaysNat and clear.
     */
    val lock = Any()

    private fun renderAirwaysNat(
        latMin: Double,
        latMax: Double,
        lonMin: Double,
        lonMax: Double,
        tileID: MaplyTileID
    ) {
        // Enables whatever was already built for this tile. It returns early only when both
        // vectors and markers exist; otherwise both are built again and the map entries are
        // replaced.
        synchronized(lock) {
            val markersObject = markersComponent[tileID]
            if(markersObject != null){
                globeController.enableObject(markersObject, MaplyBaseController.ThreadMode.ThreadCurrent)
            }
            val vectorsObject = vectorsComponent[tileID]
            if(vectorsObject != null){
                globeController.enableObject(vectorsObject, MaplyBaseController.ThreadMode.ThreadCurrent)
            }
            if ((vectorsObject != null  && markersObject != null )
            ) {
                return
            }
        }

        // The database query runs outside the lock, and results are cached per tile even when
        // empty, so a repeat fetch skips the query.
        val mapObjects = cacheMOI[tileID] ?: run {
            val sector = Db.getAirwaysNAT().getAirwaysNatInSector(latMin, latMax, lonMin, lonMax)
            if (sector.size == 0) {
                LogUtils.LOGD(TAG, "mapObjects is null")
            }
            cacheMOI.put(tileID, sector)
            sector
        }

        // Builds and stores the components under the lock, so clear cannot run between the two map
        // writes.
        synchronized(lock) {

            val airwayNatList = convertMapObjects(mapObjects)

            // Draw airway lines
            val vectors: ArrayList<VectorObject> = ArrayList()
            vectors.addAll(createAirwayNatVectors(airwayNatList))
            // A tile with no airways stores no entry, so every later fetch of that tile builds
            // again from the cached list.
            if (vectors.isNotEmpty()) {
                val componentVector = globeController.addVectors(
                    vectors,
                    vectorInfo,
                    MaplyBaseController.ThreadMode.ThreadCurrent
                )
                vectorsComponent[tileID] = componentVector
            }

            // Draw airway labels
            val labels: ArrayList<ScreenMarker> = ArrayList()
            labels.addAll(createAirwayNatLabels(airwayNatList))
            if (labels.isNotEmpty()) {
                val componentMarkers = globeController.addScreenMarkers(
                    labels,
                    markerInfo,
                    MaplyBaseController.ThreadMode.ThreadCurrent
                )
                markersComponent[tileID] = componentMarkers
            }
        }
    }


    /**
     * Holds up to 500 tile results, counted by entry because no size override is given; the least
     * recently used tile is dropped first.
     */
    class MapAirwayInfoLruCache(size: Int = 500): LruCache<MaplyTileID, List<MapAirwayInfo>>(size) {

        override fun entryRemoved(
            evicted: Boolean,
            key: MaplyTileID?,
            oldValue: List<MapAirwayInfo>?,
            newValue: List<MapAirwayInfo>?,
        ) {
        }
    }

    /**
     * Only detaches the paging layer from the globe controller; clear is not called here.
     */
    override fun removeLayer() {
        globeController.removeLayer(airwaysNatLayer)
    }

}
