/*
 * Draws an oval inscribed in the shape's rectangle by handing the rectangle and paint straight to
 * Canvas.drawOval.
 */
package com.DradeNor.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BaseOval extends BaseShape {
	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(getRect(), getPaint());
	}

	public BaseOval(Paint paint) {
		super(paint);
	}

	public BaseOval(RectF rect, Paint paint) {
		super(rect, paint);
	}
}
