/*
 * Adds a View extension that switches between visible and gone.
 */
package com.DradeNor.view

import android.view.View

fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}
