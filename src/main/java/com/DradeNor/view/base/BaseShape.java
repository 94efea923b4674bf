/*
 * Holds the rectangle and paint that drawable shapes share, and subclasses implement draw by
 * reading them through getRect and getPaint.
 */
package com.DradeNor.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class BaseShape{
	public RectF mRect;
	public Paint mPaint;	

	/**
	 * Starts with an empty RectF, so bounds must be set before drawing, either through setRect or
	 * by changing the returned rect.
	 */
	public BaseShape(Paint paint) {
		this(new RectF(), paint);
	}

	public abstract void draw(Canvas canvas);
	
	public Paint getPaint() {
		return mPaint;
	}

	public RectF getRect() {
		return mRect;
	}

	public void setPaint(Paint mPaint) {
		this.mPaint = mPaint;
	}

	public void setRect(RectF mRect) {
		this.mRect = mRect;
	}
	
	public BaseShape(RectF rect, Paint paint) {
		super();
		this.mRect = rect;
		this.mPaint = paint;
	}

}
