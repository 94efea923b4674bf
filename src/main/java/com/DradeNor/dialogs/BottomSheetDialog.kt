/*
 * Abstract base for dialogs that cannot be cancelled by back or outside touch, and that fill most
 * of a phone screen or take a fixed size on tablets. onCreate sets the style, and
 * onActivityCreated gives phones the up-down slide animation. onStart and every configuration
 * change resize the window through recalculateDialogSize. Subclasses tune height through
 * heightCoefficientPortrait and pass their window to setupDialogPresentation to anchor and theme
 * it.
 */
package com.DradeNor.dialogs

import lorrevio.App
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.fragment.app.DialogFragment
import com.DradeNor.R
import com.DradeNor.activity.plans.dialog.BaseKotlinDialog
import com.DradeNor.utils.ScreenUtils

abstract class BottomSheetDialog : BaseKotlinDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only phones get the slide animation; tablets keep the style's default window animation.
        if(!ScreenUtils.isTablet(App.getAppContext())){
            dialog?.window?.attributes?.windowAnimations = R.style.DialogUpDownAnimation
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recalculateDialogSize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialog)
        isCancelable = false
    }

    override fun onStart() {
        super.onStart()
        recalculateDialogSize()
    }

    /**
     * Width is 512 dp on tablets, or screen width less 16 dp per side on phones. Example at
     * density 3 on a 1080x1920 px phone in portrait with coefficient 1.0: padding is 48 px, width
     * is 1080 - 96 = 984 and height is 1920 - 144 = 1776.
     */
    private fun recalculateDialogSize() {
        var width = LayoutParams.WRAP_CONTENT
        var height = LayoutParams.WRAP_CONTENT

        // This value is in pixels, not dp: 16 dp converted with the current density.
        val dialogPaddingDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingPhone, resources.displayMetrics)

        if (ScreenUtils.isTablet(App.getAppContext())) {
            width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tableSizeWidth, resources.displayMetrics).toInt()
        } else {
            val activity = context
            if (activity != null) {
                width = (activity.resources.displayMetrics.widthPixels - 2 * dialogPaddingDp).toInt()
            }
        }

        // Only the portrait coefficient is checked, even in landscape. Overriding it to 0.0 keeps
        // wrap-content height on every device.
        if (heightCoefficientPortrait != originalSizeHeight) {
            if (ScreenUtils.isTablet(App.getAppContext())) {
                height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tableSizeHeight, resources.displayMetrics).toInt()
            } else {
                val activity = context
                if (activity != null) {
                    val coefficient: Double = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        heightCoefficientPortrait
                    } else {
                        heightCoefficientLandscape
                    }
                    height = (activity.resources.displayMetrics.heightPixels * coefficient - 3 * dialogPaddingDp).toInt()
                }
            }
        }

        dialog?.window?.setLayout(width, height)
    }

    /**
     * A null window is ignored. On phones the window is pinned to the bottom edge, with new
     * LayoutParams built if it has none, and then reassigned so the change applies.
     */
    internal fun setupDialogPresentation(window: Window?) {
        if (window != null) {
            if (ScreenUtils.isTablet(App.getAppContext())) {
                window.setBackgroundDrawableResource(R.drawable.background_bottom_sheet_tablet)
            } else {
                var layoutParams = window.attributes
                if (layoutParams == null) {
                    layoutParams = LayoutParams()
                }
                layoutParams.gravity = Gravity.BOTTOM
                window.attributes = layoutParams
                window.setBackgroundDrawableResource(R.drawable.background_bottom_sheet)
            }
        }
    }

    /**
     * This is the share of phone screen height used in portrait. Landscape uses the constant
     * heightCoefficientLandscape instead.
     */
    open val heightCoefficientPortrait: Double get() = 1.0

    companion object {
        const val tableSizeHeight = 704f
        const val tableSizeWidth = 512f
        const val originalSizeHeight = 0.0
        const val heightCoefficientLandscape = 1.0
        const val paddingPhone = 16f
    }
}
