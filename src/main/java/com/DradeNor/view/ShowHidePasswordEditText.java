/*
 * An edit text whose show and hide actions switch between masked and plain text. onActionShow and
 * onActionHide implement the AbstractActionEditText callbacks by changing the transformation
 * method and then notifying an optional listener.
 */
package com.DradeNor.view;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

public class ShowHidePasswordEditText extends AbstractActionEditText{

    public ShowHidePasswordEditText(Context context) {
        super(context);
        init(null);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void onActionHide() {
        // PasswordTransformationMethod displays each character as a dot; the text itself is
        // unchanged.
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (mShowHideClickListener != null){
            mShowHideClickListener.onActionHide();
        }
    }

    @Override
    public void onActionShow() {
        // A null transformation shows the raw characters.
        setTransformationMethod(null);
        if (mShowHideClickListener != null){
            mShowHideClickListener.onActionShow();
        }
    }

    /**
     * Optional; when null, show and hide only change the text's display.
     */
    public ShowHideClickListener mShowHideClickListener;

    public void setShowHideClickListener(ShowHideClickListener showHideClickListener){
        mShowHideClickListener = showHideClickListener;
    }

    public interface ShowHideClickListener{
        void onActionShow();
        void onActionHide();
    }
}
