/*
 * A relative layout that draws a filled oval with a shadow behind its children and, while in
 * progress, a drawable spun about the view's center above them. All instances share one static
 * looping animator from 0 to 359 over 1200 ms. Each view adds its own update listener, which takes
 * the angle from the static UpdateListener or from the animator, stores it and redraws.
 * setInProgress and window attachment start or join the animator. Leaving progress or detaching
 * removes this view's listeners and may cancel the shared animator. Styled attributes supply the
 * drawable, oval color, padding and the two flags.
 */
package com.DradeNor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.DradeNor.R;
import com.DradeNor.view.base.BaseOval;

import java.util.ArrayList;

public class SpinningRelativeLayout extends RelativeLayout {
    /**
     * Black at alpha 60 out of 255.
     */
    public static final int DEFAULT_SHADOW_COLOR = Color.argb(60, 0, 0, 0);
    /**
     * The oval and shadow are inset by width divided by this value, for example 10 px on a 200 px
     * wide view.
     */
    public static final float SHADOW_PROPORTION = 20f;
    public static final int ANIMATION_DURATION = 1200;
    /**
     * Static and shared by every instance; it is created in startAnimator when none exists and set
     * to null by cancelAnimator.
     */
    public static ValueAnimator mRotationAnimator;
    /**
     * Records the animator's latest value for all views that share the rotation angle.
     */
    public final static UpdateListener mUpdateListener = new UpdateListener();
    public BaseOval mShadowBackground;
    public Drawable mSpinningDrawable;
    public int mSpinningCircleColor;
    public int mSpinningDrawablePadding;
    public boolean mIsInProgress;
    public float mRotationAngle;
    public boolean mShadowEnabled;
    public boolean mShareRotationAngle;
    /**
     * Has no overrides; its presence in getListeners is the marker that another view still uses
     * the shared animator.
     */
    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
    };

    public SpinningRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SpinningRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpinningRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public static ValueAnimator prepareAnimator() {
        // Runs linearly from 0 to 359 and repeats without end, giving one constant-speed turn
        // every 1200 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 359);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(ANIMATION_DURATION);
        // Added first when the animator is created, so on each frame the shared angle is updated
        // before any view's listener reads it.
        valueAnimator.addUpdateListener(mUpdateListener);

        return valueAnimator;
    }

    private void cancelAnimator() {
        if (null != mRotationAnimator) {
            // Detaches only this view; the shared animator is cancelled and dropped only when
            // no view's listener remains in getListeners().
            mRotationAnimator.removeUpdateListener(animatorUpdateListener);
            mRotationAnimator.removeListener(mAnimatorListener);
            ArrayList<Animator.AnimatorListener> listeners = mRotationAnimator.getListeners();

            if (null == listeners || listeners.size() == 0) {
                mRotationAnimator.cancel();
                mRotationAnimator = null;
            }
        }
    }

    private void drawInProgressState(Canvas canvas) {
        if (mIsInProgress && mSpinningDrawable != null) {
            canvas.save();
            // Rotation is about the view's center; save and restore keep it from affecting later
            // drawing.
            canvas.rotate(mRotationAngle, getWidth() / 2f, getHeight() / 2f);
            mSpinningDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawShadowBackground(Canvas canvas) {
        if (mShadowEnabled) {
            mShadowBackground.draw(canvas);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attrs the fields keep Java defaults: no drawable, color 0, padding 0, and shadow
        // and angle sharing both false. The true defaults apply only when attributes are read.
        if (null != attrs) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpinningView, 0, 0);
            try {
                mSpinningDrawable = typedArray.getDrawable(R.styleable.SpinningView_spinningDrawable);
                mSpinningCircleColor = typedArray.getColor(R.styleable.SpinningView_spinningCircleColor, 0);
                mSpinningDrawablePadding = (int) typedArray.getDimension(R.styleable.SpinningView_spinningDrawablePadding, 0);
                mShadowEnabled = typedArray.getBoolean(R.styleable.SpinningView_shadowEnabled, true);
                mShareRotationAngle = typedArray.getBoolean(R.styleable.SpinningView_shareRotationAngle, true);
            } finally {
                typedArray.recycle();
            }
        }
        // A ViewGroup skips onDraw by default; this call is needed for the oval and spinner to be
        // drawn.
        setWillNotDraw(false);
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(mSpinningCircleColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        mShadowBackground = new BaseOval(backgroundPaint);
    }

    private void startAnimator() {
        requestLayout();

        if (mRotationAnimator == null) {
            mRotationAnimator = prepareAnimator();
        }

        // Removing before adding keeps repeated calls from registering this view twice.
        mRotationAnimator.removeUpdateListener(animatorUpdateListener);
        mRotationAnimator.removeListener(mAnimatorListener);
        mRotationAnimator.addUpdateListener(animatorUpdateListener);
        mRotationAnimator.addListener(mAnimatorListener);
        // A running animator is only joined, so a view that starts later shares the current
        // rotation phase.
        if (!mRotationAnimator.isRunning()) {
            mRotationAnimator.start();
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The oval is drawn under the children and the spinning drawable over them.
        drawShadowBackground(canvas);
        super.onDraw(canvas);
        drawInProgressState(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed this view's listeners, so a view still in progress rejoins the
        // animator when attached again.
        if (mIsInProgress) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // For a 200 by 200 view the offset is 10, so the oval spans 10 to 190 on both axes with a
        // shadow radius of 10.
        float offset = w / SHADOW_PROPORTION;
        mShadowBackground.getRect().set(offset, offset, w - offset, h - offset);
        mShadowBackground.getPaint().setShadowLayer(offset, 0, 0, DEFAULT_SHADOW_COLOR);

        if (mSpinningDrawable != null) {
            // The drawable fills the view inset by the padding on every side.
            mSpinningDrawable.setBounds(mSpinningDrawablePadding, mSpinningDrawablePadding, getWidth() - mSpinningDrawablePadding, getHeight() - mSpinningDrawablePadding);
        }
    }

    public void setInProgress(boolean isInProgress) {
        mIsInProgress = isInProgress;

        if (mIsInProgress) {
            startAnimator();
        } else {
            cancelAnimator();
        }
    }

    public final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The shared angle keeps all views in step; otherwise the view uses the animator's
            // value directly.
            int rotationAngle = mShareRotationAngle ? mUpdateListener.getAngle() : (int) animation.getAnimatedValue();
            mRotationAngle = rotationAngle;

            invalidate();
        }
    };

    public static class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Holds the last animated value; it stays null until the animator's first update.
         */
        public Integer mAngle;

        /**
         * The private constructor leaves the single static instance as the only one.
         */
        private UpdateListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mAngle = (int) animation.getAnimatedValue();
        }

        public int getAngle() {
            return mAngle;
        }
    }
}
