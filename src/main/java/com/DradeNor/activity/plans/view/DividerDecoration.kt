/*
 * Adds spacing around every RecyclerView item and paints a solid rectangle under each visible
 * child. The Builder collects sizes either as raw pixel floats or as dimension resources, and
 * build hands them to the constructor in positional order. getItemOffsets reserves the space, and
 * onDraw paints each bar from the child's bounds, inset by the four paddings.
 */
package com.DradeNor.activity.plans.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(
    private val height: Int,
    private val width: Int,
    private val lPadding: Int,
    private val rPadding: Int,
    private val tPadding: Int,
    private val bPadding: Int,
    color: Int
) : RecyclerView.ItemDecoration() {

    private val paint: Paint = Paint()

    init {
        paint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Kotlin's indexed set calls Rect.set(width, 0, width, height). Each item gets width
        // pixels on the left and right, height below and nothing above.
        outRect[width, 0, width] = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            // The bar starts tPadding below the child and spans height plus bPadding. A child
            // bottom of 500 with tPadding 4, height 2 and bPadding 4 gives top 504 and bottom 510.
            val top = v.bottom + tPadding
            val bottom = top + height + bPadding
            // The horizontal insets are measured from the child's own edges, not from the
            // RecyclerView's.
            val left = v.left + lPadding
            val right = v.right - rPadding
            c.save()

            c.drawRect(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat(),
                paint
            )
            c.restore()
        }
    }

    class Builder(context: Context) {
        private val resources: Resources = context.resources
        /**
         * With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the default height
         * is 1 pixel.
         */
        private var height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1f, resources.displayMetrics).toInt()
        private var width = 0
        private var lPadding = 0
        private var rPadding = 0
        private var tPadding = 0
        private var bPadding = 0
        /**
         * Unless setColor or setColorResource is called, the color stays 0, which is fully
         * transparent ARGB.
         */
        private var color = 0

        /**
         * The float is taken as pixels and truncated by toInt, so 2.7f gives 2. An Int argument
         * such as 2 resolves to the resource overload instead, so pixel counts must be passed as
         * floats.
         */
        fun setHeight(pixels: Float): Builder {
            this.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels, resources.displayMetrics).toInt()
            return this
        }

        /**
         * getDimensionPixelSize converts the resource to whole pixels, whatever unit it is
         * declared in.
         */
        fun setHeight(@DimenRes resource: Int): Builder {
            this.height = resources.getDimensionPixelSize(resource)
            return this
        }

        fun setWidth(pixels: Float): Builder {
            this.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels, resources.displayMetrics).toInt()
            return this
        }

        fun setWidth(@DimenRes resource: Int): Builder {
            this.width = resources.getDimensionPixelSize(resource)
            return this
        }

        fun setLeftPadding(pixelPadding: Float): Builder {
            this.lPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixelPadding, resources.displayMetrics).toInt()
            return this
        }

        fun setLeftPadding(@DimenRes resource: Int): Builder {
            this.lPadding = resources.getDimensionPixelSize(resource)
            return this
        }

        fun setRightPadding(pixelPadding: Float): Builder {
            this.rPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixelPadding, resources.displayMetrics).toInt()
            return this
        }

        fun setRightPadding(@DimenRes resource: Int): Builder {
            this.rPadding = resources.getDimensionPixelSize(resource)
            return this
        }

        fun setTopPadding(pixelPadding: Float): Builder {
            this.tPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixelPadding, resources.displayMetrics).toInt()
            return this
        }

        fun setTopPadding(@DimenRes resource: Int): Builder {
            this.tPadding = resources.getDimensionPixelSize(resource)
            return this
        }

        fun setBottomPadding(pixelPadding: Float): Builder {
            this.bPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixelPadding, resources.displayMetrics).toInt()
            return this
        }

        fun setBottomPadding(@DimenRes resource: Int): Builder {
            this.bPadding = resources.getDimensionPixelSize(resource)
            return this
        }

        /**
         * Delegates to the single-side setters, so left and right both get the same converted
         * value.
         */
        fun setPaddingHorizontal(pixels: Float): Builder {
            setLeftPadding(pixels)
            setRightPadding(pixels)
            return this
        }

        fun setPaddingHorizontal(@DimenRes resource: Int): Builder {
            setLeftPadding(resource)
            setRightPadding(resource)
            return this
        }

        fun setPaddingVertical(pixels: Float): Builder {
            setTopPadding(pixels)
            setBottomPadding(pixels)
            return this
        }

        fun setPaddingVertical(@DimenRes resource: Int): Builder {
            setTopPadding(resource)
            setBottomPadding(resource)
            return this
        }

        fun setColor(@ColorInt color: Int): Builder {
            this.color = color
            return this
        }

        fun setColorResource(@ColorRes resource: Int): Builder {
            // The one-argument Resources.getColor resolves the color without a theme.
            setColor(resources.getColor(resource))
            return this
        }

        fun build(): DividerDecoration {
            return DividerDecoration(height, width, lPadding, rPadding, tPadding, bPadding, color)
        }

    }
}
