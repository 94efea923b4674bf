/*
 * Base edit text that shows a toggle icon at the end edge (right in left-to-right layouts, left in
 * right-to-left) and calls the subclass hooks onActionShow and onActionHide when that icon is
 * tapped. init reads the two icons, the tint and the extra touch size from attributes, starts in
 * the hidden state, and registers a watcher that shows or hides the icon as the text becomes
 * non-empty or empty. mDrawableEnd follows the current end drawable through setCompoundDrawables
 * and the attach/detach callbacks, and onTouchEvent hit-tests against it. The toggle flag is saved
 * in a Bundle that wraps the superclass state.
 */
package com.DradeNor.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.DradeNor.R;

public abstract class AbstractActionEditText extends AppCompatEditText {

    public static final String IS_SHOWING_STATE_KEY = "IS_SHOWING_STATE_KEY";
    public static final String SHOW_HIDE_SUPER_STATE_KEY = "SUPER_STATE_KEY";

    /**
     * Chooses which of the two icons is drawn and which hook the next tap calls. It is the only
     * state this class adds to the saved instance state.
     */
    public boolean mIsActionVisible;
    @DrawableRes
    public int mIndicatorResHide;
    @DrawableRes
    public int mIndicatorResShow;

    @ColorInt
    public int mTintColor;

    /**
     * The icon currently at the end edge, or null when none is drawn. Taps are only hit-tested
     * while it is non-null.
     */
    public Drawable mDrawableEnd;
    public boolean mLeftToRight;

    /**
     * Pixels added to the icon width and end padding when deciding whether a tap hits the icon.
     */
    public int mExtraTouchSize;
    /**
     * Raw pixels, not density-scaled. Used when the attribute is absent or no attributes are
     * given.
     */
    public static final int DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE = 40;

    public static final int UNKNOWN_RESOURCE_ID = -1;
    public static final int UNKNOWN_TINT_COLOR = -1;

    public AbstractActionEditText(Context context) {
        super(context);
        init(null);
    }

    public AbstractActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AbstractActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private boolean isLeftToRight() {
        // Layout direction exists only from API 17, so earlier devices are treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT < 17) {
            return true;
        }

        Configuration config = getResources().getConfiguration();
        return config.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
    }

    public void init(AttributeSet attrs) {
        mExtraTouchSize = DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE;
        if (attrs != null) {
            // Indices are positions in the styleable array, in declaration order: 0 is the extra
            // touch size, 1 the hide icon, 2 the show icon and 3 the tint.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowHidePasswordEditText);

            mIndicatorResShow = a.getResourceId(2, UNKNOWN_RESOURCE_ID);
            mIndicatorResHide = a.getResourceId(1, UNKNOWN_RESOURCE_ID);
            mTintColor = a.getColor(3, UNKNOWN_TINT_COLOR);
            mExtraTouchSize = a.getDimensionPixelSize(0, DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE);
            a.recycle();
        }
        // Both icons are mandatory, so a layout missing either attribute fails during inflation.
        if (mIndicatorResShow == UNKNOWN_RESOURCE_ID || mIndicatorResHide == UNKNOWN_RESOURCE_ID) {
            throw new IllegalStateException("Please set required resources");
        }

        // Direction is read once, so every later edge choice in this instance uses this value.
        mLeftToRight = isLeftToRight();
        mIsActionVisible = false;
        // Runs during construction, so any field a subclass initialises in its own constructor is
        // not yet set when this hook executes.
        onActionHide();

        setSaveEnabled(true);
        // Shows the icon even for an empty field. The watcher registered below only hides it after
        // an edit leaves the text empty.
        showActionVisibilityIndicator(true);
        addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(final Editable s) {
                // Shouldnt show indicator when the field is empty
                if(s.length() > 0) {
                    showActionVisibilityIndicator(true);
                } else {
                    showActionVisibilityIndicator(false);
                }
            }

            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
            }
        });
    }


    @Override
    public void onDetachedFromWindow() {
        // The reference is dropped here and taken back from the shown icon in onAttachedToWindow.
        mDrawableEnd = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable and 0 the left, which picks the end edge for the current
        // direction.
        mDrawableEnd = mLeftToRight ? drawables[2] : drawables[0];
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The hook only runs for a restored active state. An inactive state keeps the hidden
            // setup from init.
            mIsActionVisible = bundle.getBoolean(IS_SHOWING_STATE_KEY, false);
            if(mIsActionVisible) {
                onActionShow();
            }
            // Unwraps the nested superclass state so TextView receives the format it saved itself.
            state = bundle.getParcelable(SHOW_HIDE_SUPER_STATE_KEY);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested rather than merged, which is why onRestoreInstanceState
        // must unwrap it before calling super.
        bundle.putParcelable(SHOW_HIDE_SUPER_STATE_KEY, super.onSaveInstanceState());
        bundle.putBoolean(IS_SHOWING_STATE_KEY, mIsActionVisible);
        return bundle;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the finger lift is tested, so a press that starts elsewhere but lifts inside the
        // strip still toggles.
        if (event.getAction() == MotionEvent.ACTION_UP && mDrawableEnd != null) {
            boolean drawableClicked;
            int x = (int) event.getX();
            Rect bounds = mDrawableEnd.getBounds();
            // Width of the tappable strip at the end edge. Example: a 48 px icon, 16 px end
            // padding and 40 px extra gives 104, so in LTR a tap counts when x >= getWidth() -
            // 104.
            int clickableAreaPadding = bounds.width() + (mLeftToRight ? getPaddingRight() : getPaddingLeft()) + mExtraTouchSize;
            // Mirrored for right-to-left, where the strip starts at x = 0: with the same 104, a
            // tap at x <= 104 counts.
            if (mLeftToRight && x >= getWidth() - clickableAreaPadding) {
                drawableClicked = true;
            } else if (!mLeftToRight && x <= clickableAreaPadding) {
                drawableClicked = true;
            } else {
                drawableClicked = false;
            }
            if (drawableClicked) {
                toggleIconVisibility();
                // Rewriting the event as a cancel makes the superclass abandon the gesture instead
                // of handling it as a tap in the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // setCompoundDrawablesWithIntrinsicBounds also ends up here. A null end drawable also
        // clears mDrawableEnd.
        if (mLeftToRight) {
            mDrawableEnd = right;
        } else {
            mDrawableEnd = left;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void showActionVisibilityIndicator(boolean show) {
        // Array order is left, top, right, bottom. The drawables on the non-end edges are passed
        // back unchanged.
        Drawable[] currentDrawables = getCompoundDrawables();
        Drawable left = currentDrawables[0];
        Drawable top = currentDrawables[1];
        Drawable right = currentDrawables[2];
        Drawable bottom = currentDrawables[3];

        if (show) {
            int drawableResId = mIsActionVisible ? mIndicatorResHide : mIndicatorResShow;
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
            // mutate gives this drawable its own state, so tinting it does not alter other users
            // of the same resource.
            drawable.mutate();

            if(mTintColor == UNKNOWN_TINT_COLOR) {
                Drawable leftDrawable =  mLeftToRight ? left : drawable;
                Drawable rightDrawable =  mLeftToRight ? drawable : right;
                // Intrinsic bounds matter here because onTouchEvent reads the icon width from
                // getBounds.
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, top, rightDrawable, bottom);
            } else {
                // Wrapping lets setTint take effect on older API levels.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, mTintColor);

                Drawable leftDrawable =  mLeftToRight ? left : drawable;
                Drawable rightDrawable =  mLeftToRight ? drawable : right;
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, top, rightDrawable, bottom);
            }

        } else {
            // Clears only the end slot and keeps whatever drawable sits on the opposite edge.
            Drawable leftDrawable =  mLeftToRight ? left : null;
            Drawable rightDrawable =  mLeftToRight ? null : right;
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, top, rightDrawable, bottom);
        }
    }

    /**
     * Toggle the visibility of the edit action
     */
    public void toggleIconVisibility() {
        // Selection is captured before the hooks run and set back afterwards, so the cursor keeps
        // its place across the toggle.
        final int selectionStart = getSelectionStart();
        final int selectionEnd = getSelectionEnd();

        if (mIsActionVisible) {
            onActionHide();
        } else {
            onActionShow();
        }

        setSelection(selectionStart, selectionEnd);
        // The flag flips only after the hook has run, so inside onActionShow or onActionHide it
        // still holds the old state. The icon is then redrawn from the new value.
        mIsActionVisible = !mIsActionVisible;
        showActionVisibilityIndicator(true);
    }

    /**
     * Called from toggleIconVisibility and from onRestoreInstanceState when the restored flag is
     * true.
     */
    public abstract void onActionShow();

    /**
     * Called from init to set the starting state, and from toggleIconVisibility.
     */
    public abstract void onActionHide();

}
