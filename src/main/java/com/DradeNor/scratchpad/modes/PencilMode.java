/*
 * Draws freehand strokes by adding each touch point to one Path, drawn with the stroked,
 * anti-aliased paint; the path is cleared when the touch ends.
 */
package com.DradeNor.scratchpad.modes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Pencil mode opposite to {@link EraserMode} does not create new drawing space but constantly we use
 * path to specify our drawing space.
 */
public class PencilMode extends AbstractDrawingMode {

    public Path mPath;

    public PencilMode() {
        // The path is created after the base constructor has already called createPaint, so
        // createPaint must not touch mPath.
        mPath = new Path();
    }

    @Override
    public Paint createPaint() {
        Paint pencilPaint = new Paint();
        pencilPaint.setAntiAlias(true);
        pencilPaint.setStyle(Paint.Style.STROKE);
        pencilPaint.setStrokeJoin(Paint.Join.ROUND);
        pencilPaint.setStrokeCap(Paint.Cap.ROUND);

        return pencilPaint;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        // Unlike the eraser, the width also goes to the paint, which uses it as line thickness.
        mPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onStart(float x, float y) {
        super.onStart(x, y);
        mPath.moveTo(x, y);
    }

    @Override
    public void onMove(float x, float y) {
        super.onMove(x, y);
        mPath.lineTo(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onFinish() {
        mPath.reset();
    }
}
