// Stand-in for the WhirlyGlobe-Maply renderer (not served): a cluster generator registered with the controller (markers are not clustered here).
package com.mousebird.maply;

public abstract class ClusterGenerator {
    protected MaplyBaseController baseController;
    boolean showTopMarker;

    public void startClusterGroup() {}
    public void endClusterGroup() {}
    public abstract ClusterGroup makeClusterGroup(ClusterInfo info);
    public abstract int clusterNumber();
    public abstract Point2d clusterLayoutSize();
    public boolean selectable() { return false; }
    public double markerAnimationTime() { return 0; }
    public void setShowTopMarker(boolean showTopMarker) { this.showTopMarker = showTopMarker; }
}
