/*
 * Turns a drawable resource into a bitmap, returning a BitmapDrawable's own bitmap as it is and
 * otherwise rendering the drawable onto a new ARGB_8888 bitmap of its intrinsic size.
 */
package com.DradeNor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class BitmapUtils {

    /** The drawable as a bitmap; drawables without their own size are drawn at 1x1. */
    public static Bitmap getBitmap(Resources resources, int drawableId) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, drawableId, null);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables such as plain colours report -1, and createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints at its old bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
