/*
 * Records the touch point through the base class but draws nothing and does nothing on finish.
 */
package com.DradeNor.scratchpad.modes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Provides view to the user along with keyboard.
 */

public class KeyboardMode extends AbstractDrawingMode {

    @Override
    public Paint createPaint() {
        // Plain paint, since onDraw never uses it.
        return new Paint();
    }

    @Override
    public void onStart(float x, float y) {
        super.onStart(x, y);

    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onFinish() {

    }
}
