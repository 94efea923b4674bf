/*
 * A text view that acts as a sort toggle: every constructor registers the view as its own click
 * listener. Each click advances the order and then reports the new order to an optional listener.
 */
package com.DradeNor.activity.quickfile.autorouter

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class SortButton : AppCompatTextView, View.OnClickListener {

    companion object {
        enum class Order {
            OFF, ASC, DESC
        }
    }

    var order: Order = Order.OFF
    private var listener: OnSortChangeListener? = null

    constructor(context: Context) : super(context) {
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnClickListener(this)
    }

    /**
     * OFF is only a starting state: clicks alternate between ASC and DESC, so OFF comes back only
     * through setSortState.
     */
    private fun toggle() {
        order = when (order) {
            Order.OFF -> Order.ASC
            Order.ASC -> Order.DESC
            Order.DESC -> Order.ASC
        }

    }

    override fun onClick(view: View?) {
        toggle()
        listener?.let {
            it.onSortChange(this, order)
        }
    }

    fun setOnSortChangeListener(sortChangeListener: OnSortChangeListener) {
        this.listener = sortChangeListener
    }

    /**
     * Unlike a click, this changes the stored order without calling the listener.
     */
    fun setSortState(order: Order) {
        if (this.order != order) {
            this.order = order
        }
    }

    interface OnSortChangeListener {
        fun onSortChange(view: SortButton, order: Order)
    }
}
