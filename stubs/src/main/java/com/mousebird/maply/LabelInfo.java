// Stand-in for the WhirlyGlobe-Maply renderer (not served): how screen labels are drawn.
package com.mousebird.maply;

import android.graphics.Color;
import android.graphics.Typeface;

public class LabelInfo extends BaseInfo {
    public static final int LayoutCenter = 1;

    private float fontSize = 24f, outlineSize, layoutImportance = Float.MAX_VALUE;
    private int textColor = Color.WHITE, outlineColor, layoutPlacement = LayoutCenter;
    private Typeface typeface = Typeface.DEFAULT;

    public float getFontSize() { return fontSize; }
    public void setFontSize(float fontSize) { this.fontSize = fontSize; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public Typeface getTypeface() { return typeface; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
    public int getLayoutPlacement() { return layoutPlacement; }
    public void setLayoutPlacement(int layoutPlacement) { this.layoutPlacement = layoutPlacement; }
    public int getOutlineColor() { return outlineColor; }
    public void setOutlineColor(int outlineColor) { this.outlineColor = outlineColor; }
    public float getOutlineSize() { return outlineSize; }
    public void setOutlineSize(float outlineSize) { this.outlineSize = outlineSize; }
    public float getLayoutImportance() { return layoutImportance; }
    public void setLayoutImportance(float layoutImportance) { this.layoutImportance = layoutImportance; }
}
