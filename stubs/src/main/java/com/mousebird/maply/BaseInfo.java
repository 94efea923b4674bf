// Stand-in for the WhirlyGlobe-Maply renderer (not served): the draw settings all object infos share.
package com.mousebird.maply;

public class BaseInfo {
    private int drawPriority;
    private boolean enable = true;

    public int getDrawPriority() { return drawPriority; }
    public void setDrawPriority(int drawPriority) { this.drawPriority = drawPriority; }
    public boolean getEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
}
