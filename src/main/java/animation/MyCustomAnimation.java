/*
 * Animates a view's layout height on every frame: EXPAND grows it from 0 to a target height, and
 * any other type shrinks it from that height to 0 and then sets it GONE. The target is the view's
 * measured height at construction unless setHeight replaces it before the animation runs.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Expands (type 1) a view from 0 to the given height, or collapses (type 0) it to 0 and hides it. */
public class MyCustomAnimation extends Animation {

    public static final int COLLAPSE = 0;
    public static final int EXPAND = 1;

    private final View mView;
    private final int mType;
    private int mHeight;

    public MyCustomAnimation(View view, int duration, int type) {
        mView = view;
        mType = type;
        // Needs a view that has already been measured. An unmeasured view gives 0 here, so an
        // expansion stays at 0 unless setHeight is called.
        mHeight = view.getMeasuredHeight();
        setDuration(duration);
        if (type == EXPAND) {
            // The height is set to 0 and the view made visible before the animation starts, so the
            // first frame grows from nothing.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1.0f) {
            // Worked example with mHeight 200 at interpolatedTime 0.25: EXPAND gives 50 and
            // COLLAPSE gives 150.
            float part = mType == EXPAND ? interpolatedTime : 1.0f - interpolatedTime;
            mView.getLayoutParams().height = (int) (mHeight * part);
        } else if (mType == EXPAND) {
            mView.getLayoutParams().height = mHeight;
        } else {
            mView.getLayoutParams().height = 0;
            mView.setVisibility(View.GONE);
        }
        // Changing only layout params does not lay the view out again, so every frame requests it.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
