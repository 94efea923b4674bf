/*
 * Builds a clickable row that inflates a label-and-icon layout and tints both with one color taken
 * from XML attributes. The color starts as rr_white in the init block, and rr_white is also the
 * fallback when the attribute is absent. Only the attrs constructor with non-null attrs reads
 * attributes, inflates the layout and marks the view clickable and focusable. A view built with
 * just a Context stays empty.
 */
package com.DradeNor.activity.plans.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.DradeNor.R

class FlightMenuItemView : ConstraintLayout {

    private var label: String? = null
    private var icon: Drawable? = null
    private var color: Int = 0

    /**
     * Initializer blocks run before the secondary constructor bodies, so initAttrs can overwrite
     * this value.
     */
    init {
        color = ContextCompat.getColor(context, R.color.rr_white)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            initAttrs(attrs)
            initView()

            isClickable = true
            isFocusable = true
        }

    }

    private fun initAttrs(attrs: AttributeSet) {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.FlightMenuItemView, 0, 0)
        try {
            label = a.getString(R.styleable.FlightMenuItemView_fmiv_label)
            icon = a.getDrawable(R.styleable.FlightMenuItemView_fmiv_icon)
            color = a.getColor(
                R.styleable.FlightMenuItemView_fmiv_color,
                ContextCompat.getColor(context, R.color.rr_white)
            )
        } finally {
            // Recycling in finally hands the TypedArray back even if reading an attribute throws.
            a.recycle()
        }
    }

    private fun initView() {
        // attachToRoot true adds the inflated children directly to this layout, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_flight_menu_item, this, true)

        val textView = findViewById<TextView>(R.id.view_flight_menu_item_label)
        textView.text = label
        textView.setTextColor(color)

        val imageView = findViewById<ImageView>(R.id.view_flight_menu_item_icon)
        imageView.setImageDrawable(icon)
        // ImageView.setColorFilter(int) uses SRC_ATOP, so the icon's opaque pixels take the color.
        imageView.setColorFilter(color)
    }
}
