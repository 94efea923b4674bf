// Stand-in for the WhirlyGlobe-Maply renderer (not served): a light (kept by the controller, not rendered).
package com.mousebird.maply;

public class Light {
    public Point3d pos;
    public float[] ambient, diffuse;
    public boolean viewDependent = true;

    public void setPos(Point3d pos) { this.pos = pos; }
    public void setAmbient(float r, float g, float b, float a) { ambient = new float[]{r, g, b, a}; }
    public void setDiffuse(float r, float g, float b, float a) { diffuse = new float[]{r, g, b, a}; }
    public void setViewDependent(boolean viewDependent) { this.viewDependent = viewDependent; }
}
