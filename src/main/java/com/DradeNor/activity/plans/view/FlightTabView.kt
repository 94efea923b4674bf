/*
 * Shows a tab title with a count, both inflated from a layout and looked up once during
 * construction. The one-argument constructor delegates with null attrs, so inflation happens on
 * either path. initTabView sets the title in the unselected color with count 0, setTabCount
 * replaces the count, and setTabSelected switches the title between rr_white and
 * rr_light_grey_two.
 */
package com.DradeNor.activity.plans.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.DradeNor.R

class FlightTabView : LinearLayout {

    private val titleView: TextView

    private val countView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_tab_layout_flight, this, true)

        titleView = findViewById(R.id.view_tab_layout_flight_title)
        countView = findViewById(R.id.view_tab_layout_flight_count)
    }

    fun initTabView(title: String) {
        titleView.text = title
        // This is the same color setTabSelected(false) applies, so a freshly initialized tab looks
        // unselected.
        titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.rr_light_grey_two))

        countView.text = INITIAL_COUNT
    }

    fun setTabCount(count: Int) {
        countView.text = count.toString()
    }

    fun setTabSelected(selected: Boolean) {
        titleView.setTextColor(
            ContextCompat.getColor(
                context,
                if (selected) R.color.rr_white else R.color.rr_light_grey_two
            )
        )
    }

    companion object {
        /**
         * Kept as a string because it is assigned straight to TextView text.
         */
        const val INITIAL_COUNT = "0"
    }
}
