/*
 * Base for route-part action dialogs. onCreateDialog inflates the layout into rootView and sets up
 * the cancel row. It then calls the subclass's initView, which toggles the shared action rows with
 * the show and hide methods before the AlertDialog is built. Factories set actionListener and
 * clickedPart, and each subclass's onClick forwards clicks on shown rows to actionListener. The
 * show and hide methods read rootView, so they work only from initView onward.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.DradeNor.R
import com.DradeNor.utils.ScreenUtils
import com.DradeNor.view.setVisible
import unnamed.RoutePart

abstract class VREBaseDialog : DialogFragment(), View.OnClickListener {

    var iRoutePart: RoutePart? = null

    /**
     * Must be assigned before any action row is clicked; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actionListener: VREBaseDialogActionListener
    lateinit var clickedPart: RoutePart

    private lateinit var rootView: View

    abstract fun initView(view: View)

    /**
     * Subclasses may override this to use another layout; rows missing from it are skipped by the
     * show and hide methods, which check for null.
     */
    @LayoutRes
    open fun getLayoutRes(): Int {
        return R.layout.frg_dlg_vre_base_dialog
    }

    /**
     * Hides the delete row if the layout has it; its click listener is left as it was.
     */
    fun hideDeleteAction() {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_delete)
        if (view != null) {
            view.setVisible(false)
        }
    }

    fun hideEditAction() {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_edit)
        if (view != null) {
            view.setVisible(false)
        }
    }

    fun hideInsertAction() {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_insert)
        if (view != null) {
            view.setVisible(false)
        }
    }

    fun hideMoveAction() {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_move)
        if (view != null) {
            view.setVisible(false)
        }
    }

    fun hideSpeedAltitudeAction() {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_layout_speed_altitude)
        if (view != null) {
            view.setVisible(false)
        }
    }

    fun hideStayAction() {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_layout_stay_edit)
        if (view != null) {
            view.setVisible(false)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached. Inflating with a null parent is why
        // InflateParams is suppressed.
        rootView = activity!!.layoutInflater.inflate(getLayoutRes(), null)
        // The cancel row is set up before initView, so a subclass can still change its visibility
        // there.
        showCancelForPhones(context, rootView, this)

        initView(rootView)

        // The theme wrapper applies the no-title dialog style; cancelable lets a back press
        // dismiss the dialog.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(rootView)
        builder.setCancelable(true)
        return builder.create()
    }

    /**
     * Makes the delete row visible and routes its clicks to listener. The shown subclasses pass
     * themselves, so their onClick can switch on the view id.
     */
    fun showDeleteAction(listener: View.OnClickListener) {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_delete)
        if (view != null) {
            view.setVisible(true)
            view.setOnClickListener(listener)
        }
    }

    fun showEditAction(listener: View.OnClickListener) {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_edit)
        if (view != null) {
            view.setVisible(true)
            view.setOnClickListener(listener)
        }
    }

    fun showInsertAction(listener: View.OnClickListener) {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_insert)
        if (view != null) {
            view.setVisible(true)
            view.setOnClickListener(listener)
        }
    }

    fun showMoveAction(listener: View.OnClickListener) {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_move)
        if (view != null) {
            view.setVisible(true)
            view.setOnClickListener(listener)
        }
    }

    fun showSpeedAltitudeAction(listener: View.OnClickListener) {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_layout_speed_altitude)
        if (view != null) {
            view.setVisible(true)
            view.setOnClickListener(listener)
        }
    }

    fun showStayAction(listener: View.OnClickListener) {
        val view = rootView.findViewById<View>(R.id.frg_dlg_vre_layout_stay_edit)
        if (view != null) {
            view.setVisible(true)
            view.setOnClickListener(listener)
        }
    }

    companion object {

        @JvmStatic
        fun showCancelForPhones(context: Context?, rootView: View?, dialog: DialogFragment?)
        {
            if (context == null || !ScreenUtils.isTablet(context)) {
                val cancelLayout = rootView?.findViewById<View>(R.id.frg_dlg_vre_layout_cancel)
                if (cancelLayout != null) {
                    cancelLayout.setVisible(true)
                    cancelLayout.setOnClickListener { dialog?.dismiss() }
                }
            } else {
                //on tablet cancel button is absent
                val cancelLayout = rootView?.findViewById<View>(R.id.frg_dlg_vre_layout_cancel)
                if (cancelLayout != null) {
                    cancelLayout.setVisible(false)
                }
            }
        }
    }
}
