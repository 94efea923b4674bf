// Stand-in for the WhirlyGlobe-Maply renderer (not served): picks the styles for vector tile features.
package com.mousebird.maply;

public interface VectorStyleInterface {
    VectorStyle[] stylesForFeature(AttrDictionary attrs, MaplyTileID tileID, String layerName, MaplyBaseController controller);
    boolean layerShouldDisplay(String layerName, MaplyTileID tileID);
    VectorStyle styleForUUID(String uuid, MaplyBaseController controller);
}
