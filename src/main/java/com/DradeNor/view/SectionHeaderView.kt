/*
 * Compound view that inflates a header layout into itself and shows a label read from the label
 * XML attribute.
 */
package com.DradeNor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.DradeNor.R

class SectionHeaderView : ConstraintLayout {

    var label: String? = null

    /**
     * With no attributes, label stays null and the header text is empty.
     */
    constructor(context: Context) : super(context) {
        initView()
    }
    /**
     * Attributes are read before initView because initView copies label into the text view only
     * once; assigning label later does not change the shown text.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            initAttrs(attrs)
        }
        initView()
    }

    private fun initAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderView, 0, 0)
        try {
            label = typedArray.getString(R.styleable.SectionHeaderView_label)
        } finally {
            typedArray.recycle()
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_section_header, this, true)
        findViewById<TextView>(R.id.view_section_header_text)?.run {
            text = label
        }
    }
}
