/*
 * Draws a centred white label onto a copy of a bitmap. All calls share one Paint, whose text size
 * is read from the screen_label_size_airways dimension when the companion is first used.
 */
package com.DradeNor.globe.wg.layers.helpers

import lorrevio.App
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.DradeNor.R

class AirwaysLabelsUtils {
    companion object {
        private val paint = Paint()
        /**
         * Runs on first access to the companion, so App.getAppContext() must already return a
         * context by then.
         */
        init {
            paint.color = Color.WHITE
            val textSize = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size_airways).toFloat()
            paint.textSize = textSize
        }

        fun drawTextToBitmap(bitmapIn: Bitmap, textToDraw: String): Bitmap {
            // Drawing goes to a mutable ARGB_8888 copy, so the caller's bitmap is not changed.
            val bitmap: Bitmap = bitmapIn.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(bitmap)

            val bounds = Rect()
            paint.getTextBounds(textToDraw, 0, textToDraw.length, bounds)

            val x = (bitmap.width - bounds.width()) / 2f
            // Places the baseline so the measured text box is centred. For example, a 100x40
            // bitmap with 60x20 text bounds gives x 20 and y 30.
            val y = (bitmap.height + bounds.height()) / 2f

            canvas.drawText(textToDraw, x, y, paint)
            return bitmap
        }

        fun getBitmapFromResources(context: Context, gResId: Int): Bitmap {
            return BitmapFactory.decodeResource(context.resources, gResId)
        }
    }
}
