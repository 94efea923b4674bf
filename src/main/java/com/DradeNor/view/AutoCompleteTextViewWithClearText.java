/*
 * Autocomplete text field with a clear button at the end edge that appears while the field holds
 * text; tapping it empties the field and notifies an optional listener. init reads the icon and
 * tint from attributes and installs a watcher that adds or removes the icon as the text becomes
 * non-empty or empty. mDrawableEnd follows the current end drawable through setCompoundDrawables
 * and the attach/detach callbacks, and onTouchEvent hit-tests a strip at that edge against it.
 * mIsActionVisible is carried through saved state but plays no part in what is drawn.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.DradeNor.R;

public class AutoCompleteTextViewWithClearText extends AppCompatAutoCompleteTextView {

    public static final String IS_SHOWING_STATE_KEY = "IS_SHOWING_STATE_KEY";
    public static final String SHOW_HIDE_SUPER_STATE_KEY = "SUPER_STATE_KEY";

    public boolean mIsActionVisible;
    @DrawableRes
    public int mIndicatorResShow;
    /**
     * Optional. It is called after the text has been cleared, with this view as its argument.
     */
    public View.OnClickListener onClearButtonClickListener;

    @ColorInt
    public int mTintColor;

    public Drawable mDrawableEnd;
    public boolean mLeftToRight;

    /**
     * No attribute is read for it here, so it stays at the 40-pixel default.
     */
    public int mExtraTouchSize;
    public static final int DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE = 40;

    public static final int UNKNOWN_RESOURCE_ID = -1;
    public static final int UNKNOWN_TINT_COLOR = -1;

    public AutoCompleteTextViewWithClearText(Context context) {
        super(context);
        init(null);
    }

    public AutoCompleteTextViewWithClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoCompleteTextViewWithClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private boolean isLeftToRight() {
        if (Build.VERSION.SDK_INT < 17) {
            return true;
        }

        Configuration config = getResources().getConfiguration();
        return config.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
    }

    private void init(AttributeSet attrs) {
        mExtraTouchSize = DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE;
        if (attrs != null) {
            // Indices are positions in this styleable: 1 is the icon and 2 is the tint. Index 0 is
            // not read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoCompleteTextViewWithClearText);

            mIndicatorResShow = a.getResourceId(1, UNKNOWN_RESOURCE_ID);
            mTintColor = a.getColor(2, UNKNOWN_TINT_COLOR);
            a.recycle();
        }
        // The icon is mandatory, so a layout without it fails during inflation.
        if (mIndicatorResShow == UNKNOWN_RESOURCE_ID) {
            throw new IllegalStateException("Please set required resource for clear text button");
        }
        
        mLeftToRight = isLeftToRight();
        mIsActionVisible = false;

        setSaveEnabled(true);

        // Text from the layout is already present before the watcher is added, so its icon is
        // shown here; an empty field starts without one.
        if(!TextUtils.isEmpty(getText())) {
            showActionVisibilityIndicator(true);
        }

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
        // Dropped on detach and read back from the drawn icons in onAttachedToWindow.
        mDrawableEnd = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable[] drawables = getCompoundDrawables();
        mDrawableEnd = mLeftToRight ? drawables[2] : drawables[0];
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restored, but unlike in AbstractActionEditText, no hook is called and nothing is
            // redrawn here.
            mIsActionVisible = bundle.getBoolean(IS_SHOWING_STATE_KEY, false);
            state = bundle.getParcelable(SHOW_HIDE_SUPER_STATE_KEY);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SHOW_HIDE_SUPER_STATE_KEY, super.onSaveInstanceState());
        bundle.putBoolean(IS_SHOWING_STATE_KEY, mIsActionVisible);
        return bundle;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP && mDrawableEnd != null) {
            boolean drawableClicked;
            int x = (int) event.getX();
            Rect bounds = mDrawableEnd.getBounds();
            // Same tappable strip as in AbstractActionEditText. Example: a 48 px icon, 16 px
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
                // Clearing fires the watcher with empty text, which removes the icon. mDrawableEnd
                // is null afterwards.
                onActionButtonClick();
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
        // A null end drawable also clears mDrawableEnd.
        if (mLeftToRight) {
            mDrawableEnd = right;
        } else {
            mDrawableEnd = left;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private void showActionVisibilityIndicator(boolean show) {
        Drawable[] currentDrawables = getCompoundDrawables();
        Drawable left = currentDrawables[0];
        Drawable top = currentDrawables[1];
        Drawable right = currentDrawables[2];
        Drawable bottom = currentDrawables[3];

        // A zero resource id also takes the removal branch, just as a hide request does.
        if (show && mIndicatorResShow != 0) {
            int drawableResId = mIndicatorResShow;
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
            // mutate gives this drawable its own state, so tinting it does not alter other users
            // of the same resource.
            drawable.mutate();

            if(mTintColor == UNKNOWN_TINT_COLOR) {
                Drawable leftDrawable =  mLeftToRight ? left : drawable;
                Drawable rightDrawable =  mLeftToRight ? drawable : right;
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, top, rightDrawable, bottom);
            } else {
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
     * Clears the text and notifies the clear button listener
     */
    public void onActionButtonClick() {
        // Setting empty text fires the watcher, which removes the icon before the listener runs.
        setText("");
        if(onClearButtonClickListener != null) {
            onClearButtonClickListener.onClick(this);
        }
    }

    /**
     * Passing null removes the listener, after which a tap only clears the text.
     */
    public void onClearButtonClickListener(@Nullable View.OnClickListener listener) {
        onClearButtonClickListener = listener;
    }

}
