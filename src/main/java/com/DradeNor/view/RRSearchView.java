/*
 * An edit text that reports its text to a search listener and shows a list of suggestions in a
 * popup anchored below itself. init stores the listener and adapter and turns the mSearch flag on.
 * A touch opens the popup when the adapter has items, and afterTextChanged forwards each edit
 * while mSearch is set. The two setText overloads replace the text and then set mSearch, which
 * also gates showPopup. Popup dismissal is relayed to an optional listener that can be set or
 * cleared at any time.
 */
package com.DradeNor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class RRSearchView extends AppCompatEditText implements TextWatcher, View.OnTouchListener {
    public final ListView mListView;
    public final PopupWindow mPopupWindow;
    public OnSearchChangeListener mSearchListener;
    public PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * Gates both forwarding in afterTextChanged and opening the popup in showPopup; init sets it
     * to true.
     */
    public boolean mSearch;

    public RRSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        mListView = new ListView(context);
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the list is shown over the
        // layout.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mListView);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSplitTouchEnabled(true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));


        // The popup's own listener is installed once here and reads mOnDismissListener at dismiss
        // time, so setOnDismissListener can replace or clear the target later.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * super.setText runs the text watchers before mSearch is assigned, so the new flag takes
     * effect for later edits and for showPopup.
     */
    public void setText(String text, boolean search) {
        super.setText(text);
        mSearch = search;
    }

    public void setText(String text) {
        // Text equal to the current content is ignored, so no watcher call happens and mSearch
        // keeps its value.
        if (!TextUtils.equals(text, getText().toString())) {
            super.setText(text);
            mSearch = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mSearchListener != null && mSearch) {
            mSearchListener.onSearchChange(editable.toString());
        }
    }

    public void dismissPopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The watcher is registered only when a listener is given, and each such call registers this
     * view again; the adapter is set even when it is null.
     */
    public void init(OnSearchChangeListener searchListener, ListAdapter listAdapter) {
        if (searchListener != null) {
            mSearchListener = searchListener;
            addTextChangedListener(this);
        }
        mListView.setAdapter(listAdapter);
        mSearch = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the edit text still handles the touch itself, for example placing the
        // cursor; the popup opens only for a non-null adapter with at least one item.
        if (mListView != null && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
            showPopup();
        }
        return false;
    }

    /**
     * A focusable popup takes the back key and dismisses on it; turning this off also stops
     * outside touches from closing it.
     */
    public void setDismissOnBackPress(boolean dismiss) {
        if (dismiss) {
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
        } else {
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(false);
        }
    }

    public void setOnDismissListener(@Nullable PopupWindow.OnDismissListener dismissListener){
        mOnDismissListener = dismissListener;
    }

    public void showPopup() {
        // showAsDropDown places the popup directly under this view, and a popup that is already
        // showing is left alone.
        if (mPopupWindow != null && !mPopupWindow.isShowing() && mSearch) {
            mPopupWindow.showAsDropDown(this);
        }
    }

    public interface OnSearchChangeListener {
        void onSearchChange(String query);
    }
}
