/*
 * Shows a bottom-sheet menu of actions for a flight template and forwards the chosen action to an
 * OnMenuItemClick callback. newInstance stores the selection position, the ownership flag and the
 * callback in fields that onViewCreated and onStart read later. onViewCreated wires every row to
 * one shared click listener and hides rows by connectivity and ownership. onStart sizes the
 * window, expands the sheet and shows a DimViewWindow built from the selection bounds, which
 * onStop dismisses. A tap on any row, or a touch passed to onTouchBackClose, ends by dismissing
 * the dialog.
 */
package com.DradeNor.activity.plans.dialog

import lorrevio.App
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.DradeNor.R
import com.DradeNor.activity.plans.view.DimViewWindow
import com.DradeNor.utils.ScreenUtils
import com.DradeNor.view.setVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import utils.ConnectionDetector

class FlightMenuTemplateDialog : BottomSheetDialogFragment() {
    companion object {
        @JvmField
        val TAG = FlightMenuTemplateDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(selectionY: Int,
                        selectionHeight: Int,
                        isOwnTemplate: Boolean,
                        onMenuItemClick: OnMenuItemClick): FlightMenuTemplateDialog {
            val dialogFragment = FlightMenuTemplateDialog()
            dialogFragment.selectionY = selectionY
            dialogFragment.selectionHeight = selectionHeight
            dialogFragment.isOwnTemplate = isOwnTemplate
            dialogFragment.onMenuItemClick = onMenuItemClick

            return dialogFragment
        }
    }

    interface OnMenuItemClick {
        fun onClickUse()
        fun onClickEdit()
        fun onClickCopy()
        fun onClickDelete()
    }

    // Selection attributes
    var selectionY = 0
    /**
     * selectionY and selectionHeight are passed unchanged to DimViewWindow in onStart.
     */
    var selectionHeight = 0

    // Attributes
    var isOwnTemplate = true

    // Internal fields
    var dimViewWindow: DimViewWindow? = null
    /**
     * This must be set before any row is tapped, because clickListener calls it without checking
     * whether it is initialized.
     */
    lateinit var onMenuItemClick: OnMenuItemClick

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.RRBottomSheetDialog_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_flight_template_menu, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Use a fixed width except on phones in portrait mode
        val isPortrait = App.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Only a phone in portrait gets MATCH_PARENT. A phone in landscape, or a tablet in either
        // orientation, gets the fixed dialog_width. Orientation is read from the application
        // context, while the tablet check uses the fragment's context.
        val isPhonePortrait = isPortrait && !ScreenUtils.isTablet(context!!)
        val width = if (!isPhonePortrait) context!!.resources?.getDimensionPixelSize(R.dimen.dialog_width) ?: ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.MATCH_PARENT

        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)

        // Expand the bottom sheet
        val bottomSheetBehavior = BottomSheetBehavior.from(view?.parent as View)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Show dim view
        dimViewWindow = DimViewWindow(requireView(), selectionY, selectionHeight, onTouchBackClose)
        dimViewWindow?.show()
    }

    override fun onStop() {
        super.onStop()

        // Dismiss dim view
        dimViewWindow?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Connectivity is checked once, when the view is created, so row visibility does not
        // change if the connection drops or returns while the menu is open.
        val hasInternetConnection = ConnectionDetector.isConnectedToInternet()

        // Find and setup views
        view.findViewById<View?>(R.id.view_flight_template_menu_title_close)?.apply {
            setOnClickListener(clickListener)
        }

        view.findViewById<View?>(R.id.view_flight_template_menu_use)?.apply {
            setOnClickListener(clickListener)
        }

        view.findViewById<View?>(R.id.view_flight_template_menu_edit)?.apply {
            setOnClickListener(clickListener)
            // Edit needs both a connection and an own template, copy needs only a connection, and
            // delete needs only ownership. Close and use keep their layout visibility.
            setVisible(hasInternetConnection && isOwnTemplate)
        }

        view.findViewById<View?>(R.id.view_flight_template_menu_copy)?.apply {
            setOnClickListener(clickListener)
            setVisible(hasInternetConnection)
        }

        view.findViewById<View?>(R.id.view_flight_template_menu_delete)?.apply {
            setOnClickListener(clickListener)
            setVisible(isOwnTemplate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            // The close row matches no branch, so tapping it only reaches the dismiss call below.
            when (view?.id) {
                R.id.view_flight_template_menu_use -> onMenuItemClick.onClickUse()
                R.id.view_flight_template_menu_edit -> onMenuItemClick.onClickEdit()
                R.id.view_flight_template_menu_copy -> onMenuItemClick.onClickCopy()
                R.id.view_flight_template_menu_delete -> onMenuItemClick.onClickDelete()
            }

            dismiss()
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so other handlers still receive it after the
     * dismiss call.
     */
    private val onTouchBackClose = View.OnTouchListener { _, _ ->
        dismiss()
        false
    }
}
