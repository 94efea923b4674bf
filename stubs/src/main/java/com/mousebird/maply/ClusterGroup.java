// Stand-in for the WhirlyGlobe-Maply renderer (not served): the look of one marker cluster.
package com.mousebird.maply;

public class ClusterGroup {
    public MaplyTexture tex;
    public Point2d size;
}
