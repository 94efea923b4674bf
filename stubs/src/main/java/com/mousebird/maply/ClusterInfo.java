// Stand-in for the WhirlyGlobe-Maply renderer (not served): what a cluster holds.
package com.mousebird.maply;

public class ClusterInfo {
    public int numObjects;
}
