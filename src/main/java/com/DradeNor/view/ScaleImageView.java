/*
 * An image view that fills the width its parent offers and picks its height to keep the drawable's
 * aspect ratio. With no drawable it measures zero by zero, and any exception during this sizing
 * falls back to ordinary ImageView measuring.
 */
package com.DradeNor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any exception thrown while computing the size leads to the default measurement in the
        // catch block.
        try {
            Drawable d = getDrawable();

            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                // Despite its name the ratio is width over height: a 400 by 200 drawable gives
                // 2.0, so a width of 1080 measures 540 tall. A drawable with no intrinsic size
                // reports -1 for both, giving 1 and a square.
                float fHeightWidthRatio = (float) d.getIntrinsicWidth()
                    / (float) d.getIntrinsicHeight();
                // The spec's size is used whatever its mode, so the view takes the full offered
                // width.
                int iMeasuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int iCalculatedHeight = (int) (iMeasuredWidth / fHeightWidthRatio);

                this.setMeasuredDimension(iMeasuredWidth, iCalculatedHeight);
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
