/*
 * Declares a layer that displays a single search result given as a map object.
 */
package com.DradeNor.globe.wg.layers;

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public interface IWGLayerSearch extends IWGLayer {
    void showSearchResult(MapObjectInfo searchResult);
}
