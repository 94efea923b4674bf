/*
 * A floating action button that, while in progress, draws a drawable taken from its styled
 * attributes behind its own content and spins it about the centre. A ValueAnimator counts from 0
 * to 360 at a linear rate and repeats without end; it writes mRotationAngle and invalidates, and
 * onDraw rotates the canvas by that angle before the button itself draws. setInProgress starts or
 * cancels the animator, and the window detach and attach callbacks cancel it and start it again,
 * so a detached button stops spinning.
 */
package com.DradeNor.activity.data.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.DradeNor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import utils.LogUtils;

public class SpinningFloatingActionButton extends FloatingActionButton {

    /**
     * One full turn takes this long, so the angle advances by 0.3 degrees per millisecond.
     */
    public static final int ANIMATION_DURATION = 1200; // 1.2 seconds

    public static final String TAG = SpinningFloatingActionButton.class.getSimpleName();

    public Drawable mDrawableBackground;
    public int mDrawableBackgroundPadding;
    /**
     * Set after the animator is started or cancelled; drawing checks it, and reattaching uses it
     * to decide whether to restart.
     */
    public boolean mIsInProgress;
    public float mRotationAngle;
    public ValueAnimator mRotationAnimator;

    /**
     * This constructor reads no attributes, so no background drawable is set and none spins.
     */
    public SpinningFloatingActionButton(Context context) {
        super(context);
    }

    public SpinningFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SpinningFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Callers check that the animator is non-null first; clearing it lets the next start build a
     * fresh one.
     */
    private void cancelAnimator() {
        LogUtils.LOGD(TAG, "cancelAnimator");
        mRotationAnimator.cancel();
        mRotationAnimator = null;
    }

    private void drawInProgressState(Canvas canvas) {
        if (mIsInProgress && mDrawableBackground != null) {
            canvas.save();
            // Rotates about the view centre so the drawable turns in place; save and restore keep
            // the rotation off the button's own drawing.
            canvas.rotate(mRotationAngle, getWidth() / 2F, getHeight() / 2F);
            // The bounds are the view inset by the padding on every side; for example, a 56 px
            // view with 4 px padding gives 4 to 52 on both axes.
            mDrawableBackground.setBounds(
                    mDrawableBackgroundPadding,
                    mDrawableBackgroundPadding,
                    getWidth() - mDrawableBackgroundPadding,
                    getHeight() - mDrawableBackgroundPadding);
            mDrawableBackground.draw(canvas);
            canvas.restore();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The obtained attributes must be recycled, which the finally block does even if reading
        // them fails.
        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpinningFloatingButton, 0, 0);

        try {
            // styleable indices: 0 - background drawable, 1 - background padding
            mDrawableBackground = attributesArray.getDrawable(0);
            mDrawableBackgroundPadding = (int) attributesArray.getDimension(1, 0);
        } finally {
            attributesArray.recycle();
        }
    }

    private void startAnimator() {
        LogUtils.LOGD(TAG, "startAnimator");
        requestLayout();
        mRotationAnimator = ValueAnimator.ofInt(0, 360);
        mRotationAnimator.setInterpolator(new LinearInterpolator());
        mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotationAnimator.setDuration(ANIMATION_DURATION);
        mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, which widen to the float angle.
                mRotationAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRotationAnimator.start();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A button still in progress spins again once it is back in a window.
        if (mIsInProgress && mRotationAnimator == null) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator would keep running and hold this view and its context.
        if (mRotationAnimator != null) {
            cancelAnimator();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn first, so the spinning drawable sits under the button's icon.
        drawInProgressState(canvas);
        super.onDraw(canvas);
    }

    /**
     * Repeated true calls reuse the running animator rather than starting a second one; false
     * cancels it and drops the reference.
     */
    public void setInProgress(boolean inProgress) {
        if (inProgress) {
            if (mRotationAnimator == null) {
                startAnimator();
            }
        } else if (mRotationAnimator != null) {
            cancelAnimator();
        }
        this.mIsInProgress = inProgress;
    }

}
