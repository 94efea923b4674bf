/*
 * Base for drawing modes: builds the paint once via createPaint, records the latest touch point on
 * start and move, and keeps a non-negative stroke width for subclasses.
 */
package com.DradeNor.scratchpad.modes;

import android.graphics.Paint;

public abstract class AbstractDrawingMode implements DrawingMode {

    public Paint mPaint;
    public float mX;
    public float mY;

    public float mStrokeWidth;

    /**
     * createPaint runs here, before any subclass field initializers or constructor bodies, so an
     * override must not use subclass fields.
     */
    public AbstractDrawingMode() {
        mPaint = createPaint();
    }

    /**
     * Will be executed once at constructor.
     *
     * @return new configured paint.
     */
    public abstract Paint createPaint();

    @Override
    public void onStart(float x, float y) {
        mX = x;
        mY = y;
    }

    @Override
    public void onMove(float x, float y) {
        mX = x;
        mY = y;
    }

    @Override
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        if (strokeWidth < 0) {
            throw new IllegalArgumentException("strokeWidth can't be less then 0");
        }

        mStrokeWidth = strokeWidth;
    }
}
