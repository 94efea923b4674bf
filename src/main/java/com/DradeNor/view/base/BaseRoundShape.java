/*
 * Draws a rectangle whose corners are quadratic curves with separate horizontal and vertical
 * radii. Each draw call rebuilds one shared Path from the current rectangle and radii.
 */
package com.DradeNor.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BaseRoundShape extends BaseShape{

	public final Path path = new Path();
	public float mRoundX;
	public float mRoundY;
	
	private void drawRoundRect(float left, float top, float right, float bottom, 
            Paint paint, float roundX, float roundY, Canvas canvas) {
		// The Path field is reused on every draw, so it must be reset first or earlier outlines
		// would pile up.
		path.reset();
		
		if (roundX < 0) roundX = 0;
	    if (roundY < 0) roundY = 0;
	    float width = right - left;
	    float height = bottom - top;
	
	    // Radii are clamped to half a side so the straight runs never go negative; for example,
	    // width 10 with roundX 8 gives roundX 5 and widthMinusCorners 0.
	    if (roundX > width / 2) roundX = width / 2;
	    if (roundY > height / 2) roundY = height / 2;
	    
	    float widthMinusCorners = width - 2 * roundX;
	    float heightMinusCorners = height - 2 * roundY;

	    // The outline starts on the right edge just below the top-right corner, and every later
	    // step is a relative move.
	    path.moveTo(right, top + roundY);
	    path.rQuadTo(0, -roundY, -roundX, -roundY);//top-right corner
	    path.rLineTo(-widthMinusCorners, 0);
	    path.rQuadTo(-roundX, 0, -roundX, roundY);//top-left corner
	    path.rLineTo(0, heightMinusCorners);

	    path.rQuadTo(0, roundY, roundX, roundY);//bottom-left corner
	    path.rLineTo(widthMinusCorners, 0);
	    path.rQuadTo(roundX, 0, roundX, -roundY);//bottom-right corner
	    path.rLineTo(0, -heightMinusCorners);

	    path.close();//Given close, last lineto can be removed
	    
	    canvas.drawPath(path, paint);
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		drawRoundRect(getRect().left, getRect().top, getRect().right, getRect().bottom, 
				getPaint(), mRoundX, mRoundY, canvas);
	}

	public BaseRoundShape(Paint paint) {
		super(paint);
	}
	
	public BaseRoundShape(RectF rect, Paint paint) {
		super(rect, paint);
	}

	public void setRoundX(float mRoundX) {
		this.mRoundX = mRoundX;
	}

	public void setRoundY(float mRoundY) {
		this.mRoundY = mRoundY;
	}
	
}
