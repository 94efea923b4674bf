/*
 * Shows a long toast from a string resource near the top of the screen, pushed down by the _16dp
 * dimension.
 */
package com.DradeNor.dialogs

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.DradeNor.R

class ToastManager {
    companion object {
        fun showTopToast(context: Context, resId: Int) {
            val toast = Toast.makeText(context, resId, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.TOP, 0, context.resources.getDimensionPixelOffset(R.dimen._16dp))
            toast.show()
        }
    }
}
