/*
 * Supplies country labels to the shared geo-names paging logic in WGLayerGeoNamesHelper, which
 * calls these overrides for importance, clustering, label style and per-tile data. Countries are
 * read only below LIMIT_TO_SHOW, the complement of the city range, so the two never load at the
 * same level; at or above it the layer is cleared and an empty list is returned.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.database.Db
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.view.WGLabelInfoCountry
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.LabelInfo
import com.mousebird.maply.MaplyTileID

class WGLayerCountriesHelper(wgGlobeController: IGlobeController, currentState: Int) :
    WGLayerGeoNamesHelper(wgGlobeController, currentState) {

    override fun getImportance(): Float = 1.0f

    override fun getClusterGenerator(): ClusterGenerator {
        // Built with 4, unlike the 5 used for cities and the 7 used for airways.
        val clusterGen: ClusterGenerator = RRMarkersClusterGenerator(4)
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
        return if (maplyTileID.level < LIMIT_TO_SHOW) {
            Db.getCountriesLabels().getCountriesInSector(left, top, right, bottom)
        } else {
            clearLayer()
            arrayListOf()
        }
    }

    override fun getLabelInfo(): LabelInfo = WGLabelInfoCountry()

}
