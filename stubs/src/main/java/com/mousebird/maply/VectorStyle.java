// Stand-in for the WhirlyGlobe-Maply renderer (not served): a style that turns vector tile features into globe objects.
package com.mousebird.maply;

import java.util.List;

public interface VectorStyle {
    String getUuid();
    boolean geomIsAdditive();
    ComponentObject[] buildObjects(List<VectorObject> vectors, MaplyTileID tileID, MaplyBaseController controller);
}
