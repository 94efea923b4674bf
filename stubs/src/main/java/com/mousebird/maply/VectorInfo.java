// Stand-in for the WhirlyGlobe-Maply renderer (not served): how vectors (lines and areas) are drawn.
package com.mousebird.maply;

import android.graphics.Color;

public class VectorInfo extends BaseInfo {
    private int color = Color.WHITE;
    private float lineWidth = 1f;
    private boolean filled;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public boolean getFilled() { return filled; }
    public void setFilled(boolean filled) { this.filled = filled; }
}
