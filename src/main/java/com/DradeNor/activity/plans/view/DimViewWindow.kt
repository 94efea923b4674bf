/*
 * Covers the whole window with a popup whose only content is a view that paints the rr_black_75
 * color above and below one horizontal band, so only that band stays uncovered. The caller passes
 * the band's y position and height and a touch listener, then calls show to place the overlay over
 * parentView's window.
 */
package com.DradeNor.activity.plans.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.DradeNor.R

class DimViewWindow(
    private val parentView: View,
    cutY: Int,
    cutHeight: Int,
    onTouchListener: View.OnTouchListener,
) : PopupWindow() {

    init {
        width = LayoutParams.MATCH_PARENT
        height = LayoutParams.MATCH_PARENT
        val context = parentView.context
        contentView = DIMView(context, cutY, cutHeight)
        // The listener sits on the full-size dimming view, so it gets touches anywhere on the
        // overlay, the uncovered band included.
        contentView.setOnTouchListener(onTouchListener)
    }

    fun show() {
        // NO_GRAVITY with offsets 0, 0 pins the popup to the window's top-left corner, and with
        // MATCH_PARENT it fills the window.
        showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
    }

    // Dims the whole screen except the horizontal band starting at viewYPos with height viewHeight
    class DIMView(
        context: Context,
        val viewYPos: Int,
        val viewHeight: Int,
    ) : View(context) {

        /**
         * The extents come from the display metrics rather than the view's measured size, so the
         * lower rectangle always reaches the display height.
         */
        private val screenWidth: Int = context.resources.displayMetrics.widthPixels
        private val screenHeight: Int = context.resources.displayMetrics.heightPixels
        private val paint = Paint()

        init {
            paint.color = ContextCompat.getColor(context, R.color.rr_black_75)
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            canvas?.drawRect(
                0f,
                0f,
                screenWidth.toFloat(),
                viewYPos.toFloat(),
                paint
            )
            // With viewYPos 300 and viewHeight 120, the first rectangle covers rows 0–300 and this
            // one starts at 420, leaving rows 300–420 undimmed.
            canvas?.drawRect(
                0f,
                (viewYPos + viewHeight).toFloat(),
                screenWidth.toFloat(),
                screenHeight.toFloat(),
                paint
            )
        }
    }
}
