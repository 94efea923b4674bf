/*
 * Image button that can paint a rounded overlay on top of its normal drawing, either as a solid
 * green placeholder or as a green band sweeping across it. The sweeping band is driven by a single
 * ValueAnimator held in the companion object and shared by every instance. Each button adds its
 * own update listener to that animator and records it in updateListeners. The listener rebuilds
 * the gradient and redraws the button each frame. cancelAnimator removes one button's listener and
 * stops the shared animator only once the list is empty. The show methods prepare shaderPaint and
 * set isShimmerRunning, which onDraw reads to decide whether to paint the overlay.
 */
package com.DradeNor.activity.quickfile.chart.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.DradeNor.R

class ShimmerImageButton : AppCompatImageButton {
    var isShimmerRunning = false
    private var shaderPaint: Paint? = null
    /**
     * Used as the gradient's length and the band's travel distance until a show method passes the
     * real width.
     */
    private var screenWidth = 1200f

    private val transparentColor =
        ContextCompat.getColor(context, R.color.color3_transparent)
    /**
     * These six colours pair with the stops 0, 0.2, 0.4, 0.6, 0.8 and 1.0, so only the last fifth
     * fades from transparent to green. With REPEAT, that visible band recurs every screenWidth
     * pixels.
     */
    private val shaderColors = intArrayOf(
        transparentColor,
        transparentColor,
        transparentColor,
        transparentColor,
        transparentColor,
        ContextCompat.getColor(context, R.color.green_old)
    )

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    private var animatorListener: ValueAnimator.AnimatorUpdateListener? = null

    companion object {
        // Shared by all shimmer buttons
        private var animator: ValueAnimator? = null
        // The buttons' update listeners on the shared animator, which ValueAnimator does not expose
        private val updateListeners = ArrayList<ValueAnimator.AnimatorUpdateListener?>()

        fun prepareAnimator(): ValueAnimator {
            // The value moves linearly from -1 to 1 over 1500 ms and repeats forever. Because
            // updateShader multiplies it by screenWidth, the gradient shifts two widths per cycle.
            val valueAnimator = ValueAnimator.ofFloat(-1f, 1f)
            valueAnimator?.duration = 1500
            valueAnimator?.interpolator = LinearInterpolator()
            valueAnimator?.repeatCount = ValueAnimator.INFINITE
            return valueAnimator
        }
    }

    private fun cancelAnimator() {
        if (animator != null) {
            animator?.removeUpdateListener(animatorListener)
            updateListeners.remove(animatorListener)
            animatorListener = null
            // The shared animator is cancelled and dropped only when no button's update listener
            // is left on it. Otherwise other buttons keep it running.
            if (updateListeners.isEmpty()) {
                animator?.cancel()
                animator = null
            }
        }
    }

    private fun getAnimatorListener(): ValueAnimator.AnimatorUpdateListener {
        return object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                updateShader(screenWidth, (animation.animatedValue ?: 0f) as Float)
                invalidate()
            }
        }
    }

    private fun startAnimator() {
        if (animator == null) {
            animator = prepareAnimator()
        }
        // This check keeps a button from adding a second listener when it is started more than
        // once.
        if (animatorListener == null) {
            animatorListener = getAnimatorListener()
            animator?.addUpdateListener(animatorListener)
            updateListeners.add(animatorListener)
        }
        // A button joining an animator that is already running leaves it alone, so the other
        // buttons' sweep is not restarted.
        if (animator != null && !animator!!.isRunning)
            animator?.start()
    }

    private fun updateShader(screenWidth: Float, ratio: Float) {
        // Subtracting x aligns the band with the parent rather than the button. For example, with
        // x = 300, screenWidth = 1200 and ratio = 0.5, startX = -300 + 600 = 300 and endX = 1500.
        // Buttons at different positions therefore show parts of one continuous sweep.
        val startX = -x + ratio * screenWidth
        val endX = startX + screenWidth

        val shader: Shader = LinearGradient(
            startX, 0f, endX, 0f,
            shaderColors,
            floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f),
            Shader.TileMode.REPEAT
        )
        // If no show method has run yet, shaderPaint is null and the new shader is simply dropped.
        shaderPaint?.shader = shader
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Becoming VISIBLE again does not restart the animator here; only showAnimatedPlaceHolder
        // does that.
        if (visibility == View.INVISIBLE || visibility == View.GONE)
            cancelAnimator()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A button leaving its closed screen takes its listener off the shared animator, which
        // would otherwise keep the button and its screen.
        cancelAnimator()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isShimmerRunning && shaderPaint != null) {
            val radius = 8f
            val height = canvas.height.toFloat()
            // The top is (height - height) / 2 = 0, so the rectangle covers the whole canvas, with
            // 8 px corners.
            val shimmerRect = RectF(
                0f, (canvas.height - height) / 2,
                canvas.width.toFloat(), height
            )

            canvas.drawRoundRect(shimmerRect, radius, radius, shaderPaint!!)
        }
    }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        // A resource id of 0 clears the background, and that also turns the placeholder off.
        if (resId == 0) {
            isShimmerRunning = false
            cancelAnimator()
        }
    }

    fun showAnimatedPlaceHolder(screenWidth: Float) {
        this.screenWidth = screenWidth

        shaderPaint = Paint()
        shaderPaint?.isAntiAlias = true

        // The shader is seeded at ratio 0.1 so the first draw already has a gradient before the
        // animator's first update arrives.
        updateShader(screenWidth, 0.1f)
        startAnimator()
        isShimmerRunning = true
    }

    fun showPlaceHolder(screenWidth: Float) {
        this.screenWidth = screenWidth

        // Without this call, this button's listener would keep writing the moving gradient onto
        // the new solid-colour paint.
        cancelAnimator()
        shaderPaint = Paint().apply {
            isAntiAlias = true
            this.color = ContextCompat.getColor(context, R.color.green_old)
            shader = null
        }
        isShimmerRunning = true
    }

    fun removePlaceHolder() {
        isShimmerRunning = false
        cancelAnimator()
        // Invalidating forces an immediate redraw, so the overlay disappears without waiting for
        // some other change.
        invalidate()
    }
}
