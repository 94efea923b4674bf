/*
 * Supplies city labels to the shared geo-names paging logic in WGLayerGeoNamesHelper, which calls
 * these overrides for importance, clustering, label style and per-tile data. Cities are read from
 * the database only at tile levels at or above LIMIT_TO_SHOW, the opposite range from countries;
 * below it the layer is cleared and an empty list is returned.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.database.Db
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.view.WGLabelInfoCity
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.LabelInfo
import com.mousebird.maply.MaplyTileID

class WGLayerCitiesHelper(wgGlobeController: IGlobeController, currentState: Int) :
    WGLayerGeoNamesHelper(wgGlobeController, currentState) {

    override fun getImportance(): Float = 1.0f

    override fun getClusterGenerator(): ClusterGenerator {
        // Built with 5, unlike the 4 used for countries and the 7 used for airways.
        val clusterGen: ClusterGenerator = RRMarkersClusterGenerator(5)
        clusterGen.setShowTopMarker(true)
        return clusterGen
    }

    override fun getMapObjects(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        maplyTileID: MaplyTileID
    ): List<MapObjectInfo> {
        return if (maplyTileID.level >= LIMIT_TO_SHOW) {
            Db.getCities().getCitiesInSector(left, top, right, bottom).toList()
        } else {
            clearLayer()
            arrayListOf()
        }
    }

    override fun getLabelInfo(): LabelInfo = WGLabelInfoCity()

}
