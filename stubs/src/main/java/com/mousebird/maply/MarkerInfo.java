// Stand-in for the WhirlyGlobe-Maply renderer (not served): how screen markers are drawn.
package com.mousebird.maply;

public class MarkerInfo extends BaseInfo {
    private float layoutImportance = Float.MAX_VALUE;
    private int clusterGroup = -1;
    public boolean disposeAfterUse;

    public float getLayoutImportance() { return layoutImportance; }
    public void setLayoutImportance(float layoutImportance) { this.layoutImportance = layoutImportance; }
    public int getClusterGroup() { return clusterGroup; }
    public void setClusterGroup(int clusterGroup) { this.clusterGroup = clusterGroup; }
}
