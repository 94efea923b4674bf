package com.DradeNor.scratchpad.modes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing modes define drawing logic of our application.
 */
public interface DrawingMode {

    /**
     * Inject a new instance of paint to the mode. Consequence of modes depends heavily on {@link Paint} on which
     * draw process will occur.
     *
     * @param paint paint of the mode.
     */
    void setPaint(Paint paint);

    /**
     * Draw stoke width.
     *
     * @param strokeWidth of our stroke on the canvas.
     */
    void setStrokeWidth(float strokeWidth);

    /**
     * The color in which drawing will be processed.
     *
     * @param color color of drawing session.
     */
    void setColor(int color);

    /**
     * <p>This is where drawing begins. Usually when user put his finger on the device screen to starting
     * some shape or simply one point.</p>
     * <p><b>Note that this function also will be executed if user simply
     * taps on the screen with one finger.</b></p>
     *
     * @param x X coordinate of some pixel on the screen.
     * @param y Y coordinate of the pixel on the screen.
     */
    void onStart(float x, float y);

    /**
     * Move action is called when user move his finger across the screen. If he moves
     * it too fast, only certain EDGE ( not each) values will be reported by
     * {@code motionEvent}.
     *
     * @param x X coordinate of some pixel on the screen.
     * @param y Y coordinate of the pixel on the screen.
     */
    void onMove(float x, float y);

    /**
     * Draw available canvas, where you can use path, circle, point, etc, to illustrate
     * current context of the drawing mode.
     *
     * @param canvas canvas on which illustration will occur.
     */
    void onDraw(Canvas canvas);

    /**
     * User touches up the screen at this moment, when some action finish.
     */
    void onFinish();
}
