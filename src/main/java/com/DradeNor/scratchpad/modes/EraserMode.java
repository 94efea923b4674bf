/*
 * Erases with a filled circle whose CLEAR transfer mode turns covered pixels of the target canvas
 * transparent; the circle follows the touch point and is drawn only between onStart and onFinish.
 */
package com.DradeNor.scratchpad.modes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

public class EraserMode extends AbstractDrawingMode {

    public boolean mIsEraserVisible;

    @Override
    public Paint createPaint() {
        Paint eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.FILL);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        return eraserPaint;
    }

    @Override
    public void onStart(float x, float y) {
        super.onStart(x, y);
        mIsEraserVisible = true;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (mIsEraserVisible) {
            // The stroke width is the radius, not the diameter: width 20 at (100, 50) clears a
            // 40-pixel-wide disc.
            canvas.drawCircle(mX, mY, mStrokeWidth, mPaint);
        }
    }

    @Override
    public void onFinish() {
        mIsEraserVisible = false;
    }
}
