/*
 * Auto-complete field that ignores the typed text when filtering: every filter pass runs with an
 * empty string, so an adapter such as ArrayAdapter, which accepts every item for an empty prefix,
 * always offers its whole list.
 */
package com.DradeNor.activity.login.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * Auto-complete text view that returns back all suggestions independently of the entered text.
 */
class AutocompleteSearchTextView : AppCompatAutoCompleteTextView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    public override fun performFiltering(text: CharSequence, keyCode: Int) {
        super.performFiltering("", keyCode)
    }
}
