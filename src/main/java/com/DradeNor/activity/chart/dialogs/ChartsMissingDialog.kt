/*
 * Shows a cancelable alert dialog, built from a custom layout in a single-button theme, saying
 * chart files cannot be found. The positive button asks an ActionListener to open the maps list
 * and then closes the dialog, while the negative button only closes it.
 */
package com.DradeNor.activity.chart.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.DradeNor.R
import com.DradeNor.activity.plans.dialog.BaseKotlinDialog

class ChartsMissingDialog : BaseKotlinDialog() {

    private lateinit var actionListener: ActionListener

    override val dialogTag: String
        get() = TAG

    /**
     * actionListener is lateinit and only newInstance sets it. A dialog re-created by the system
     * has none, and its positive button then only closes it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.frg_dlg_charts_missing, null)

        view.findViewById<View>(R.id.dlg_btn_positive).setOnClickListener {
            // The listener runs before dismiss, while the dialog is still shown.
            if (::actionListener.isInitialized) actionListener.onOpenMapsList()
            dismiss()
        }
        view.findViewById<View>(R.id.dlg_btn_negative).setOnClickListener { dismiss() }

        var builder: AlertDialog.Builder = AlertDialog.Builder(
            ContextThemeWrapper(
                getContext(), R.style.RRDialogThemeSingleButton
            )
        )
        builder.setTitle(R.string.dlg_cannot_find_chart_files_title)
        builder.setView(view)
        builder.setCancelable(true)

        return builder.create()
    }

    /**
     * Callback for the positive button, supplied through newInstance.
     */
    interface ActionListener {

        fun onOpenMapsList()
    }

    companion object {

        val TAG = ChartsMissingDialog::class.java.simpleName

        /**
         * Use this factory instead of the constructor, because it is the only place that attaches
         * the listener.
         */
        fun newInstance(actionListener: ActionListener): ChartsMissingDialog =
            ChartsMissingDialog().also {
                it.actionListener = actionListener
            }
    }
}
