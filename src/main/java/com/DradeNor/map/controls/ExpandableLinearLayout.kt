/*
 * A horizontal row of option views that shows only the selected child when collapsed and every
 * child when expanded. Children are collected once in onFinishInflate, where the selection starts
 * at the child whose id matches the styled default attribute, or else at the first child. A click
 * on a collapsed row calls onViewExpand and reveals all children. A click on an expanded row moves
 * the highlight, reports the child through onItemSelect and collapses again.
 */
package com.DradeNor.map.controls

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import com.DradeNor.R

class ExpandableLinearLayout : LinearLayout {
    companion object {
        private const val ALPHA_ENABLE = 1.0f
        private const val ALPHA_DISABLE = 0.75f
        private const val EMPTY_ITEM_ID = 0
    }

    private val childViews = mutableListOf<View>()
    private var isExpanded = false
    private var selectedView: View? = null
    /**
     * The child with this id keeps its own background, because highlightSelectView never restyles
     * it.
     */
    private var defaultItemId: Int

    interface OnActionListener {
        fun onViewExpand()
        fun onItemSelect(view: View)
    }

    private var onActionListener: OnActionListener? = null

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(
        context,
        attrs
    ) {
        orientation = HORIZONTAL
        layoutTransition = LayoutTransition()

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ExpandableLinearLayout,
            0, 0
        )
        try {
            // Reads index 0 of the ExpandableLinearLayout styleable. With no value it stays
            // EMPTY_ITEM_ID, and findSelectedView then falls back to the first child.
            defaultItemId = typedArray.getResourceId(
                0,
                EMPTY_ITEM_ID
            )
        } finally {
            // Recycled in finally so the TypedArray is released even when reading throws.
            typedArray.recycle()
        }
    }

    /**
     * Shared by every child, so on a collapsed row the first click only expands it and the second
     * click picks the item.
     */
    private val onChildClickListener = View.OnClickListener { view ->
        view?.let {
            if (isExpanded) {
                changeSelectedView(view)
                collapse()
            } else {
                onActionListener?.onViewExpand()
                expand()
            }
        }
    }

    private fun changeSelectedView(newView: View) {
        // Acts only while a selection exists; if select left selectedView null, clicks in the
        // expanded row change nothing.
        selectedView?.let { cachedView ->
            highlightSelectView(false, cachedView)
            highlightSelectView(true, newView)

            selectedView = newView

            onActionListener?.onItemSelect(newView)
        }
    }

    private fun expand() {
        isExpanded = true

        childViews.forEach { it.visibility = VISIBLE }
    }

    private fun findSelectedView() {
        selectedView = if (defaultItemId != EMPTY_ITEM_ID) {
            childViews.find { defaultItemId == it.id }
        } else {
            childViews.getOrNull(0)
        }

        selectedView?.let { view -> highlightSelectView(true, view) }
    }

    private fun highlightSelectView(
        highlight: Boolean,
        view: View
    ) {
        if (view.id != defaultItemId) {
            val backgroundId = if (highlight) {
                R.drawable.background_map_btn_blue_selected
            } else {
                R.drawable._background_selector_map_dart_grey_two_blue_selected
            }
            view.setBackgroundResource(backgroundId)
        }
    }

    fun collapse() {
        isExpanded = false

        childViews.forEach { view ->
            if (view != selectedView) {
                view.visibility = GONE
            }
        }
    }

    fun enable(enable: Boolean) {
        childViews.forEach { it.isEnabled = enable }

        // Fades to full opacity when enabled and to 0.75 when disabled, while disabled children
        // ignore clicks.
        animate().alpha(
            if (enable) {
                ALPHA_ENABLE
            } else {
                ALPHA_DISABLE
            }
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Children are captured once here, so views added later get no click listener and are
        // never shown or hidden by this layout.
        for (c in 0 until childCount) childViews.add(getChildAt(c))

        findSelectedView()

        childViews.forEach { it.setOnClickListener(onChildClickListener) }

        collapse()
    }

    fun select(@IdRes viewId: Int) {
        // Hides the old selection and shows the new one without calling the listener. An id that
        // matches no child leaves selectedView null.
        selectedView?.visibility = GONE

        selectedView = childViews.find { viewId == it.id }
        selectedView?.let { view -> highlightSelectView(true, view) }
        selectedView?.visibility = VISIBLE
    }

    fun setSelectListener(onActionListener: OnActionListener) {
        this.onActionListener = onActionListener
    }
}
