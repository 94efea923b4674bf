/*
 * Shows a warning dialog with three choices (edit, remove, keep as is), and each tap is passed to
 * a listener before the dialog closes. The labels on the remove and keep buttons depend on the
 * Action given to newInstance. newInstance sets the action and listener as plain fields.
 * onCreateDialog reads the action when it builds the view, so both must be set before the dialog
 * is shown.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.DradeNor.R

class WarningSavePlanDialog : DialogFragment(), View.OnClickListener {

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * SAVE is used only when the dialog is created without newInstance.
     */
    private var action = Action.SAVE

    companion object {
        val TAG: String = WarningSavePlanDialog::class.java.simpleName

        fun newInstance(
            action: Action,
            listener: OnItemClickListener
        ): WarningSavePlanDialog {
            val dialog = WarningSavePlanDialog()
            dialog.action = action
            dialog.onItemClickListener = listener

            return dialog
        }
    }

    /**
     * Every view wired to this listener ends up here, including the optional cancel view. A view
     * id that matches no branch calls no listener method but still dismisses the dialog. A null
     * listener also just dismisses.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.frg_dlg_warning_save_plan_edit -> {
                onItemClickListener?.onClickEdit()
            }
            R.id.frg_dlg_warning_save_plan_remove -> {
                onItemClickListener?.onClickRemove()
            }
            R.id.frg_dlg_warning_save_plan_save -> {
                onItemClickListener?.onClickSave()
            }
        }

        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // activity!! throws if the fragment is not attached. The view is inflated without a parent
        // because AlertDialog hosts it through setView.
        val v: View =
            activity!!.layoutInflater.inflate(R.layout.frg_dlg_warning_save_plan_dialog, null)

        v.findViewById<View>(R.id.frg_dlg_warning_save_plan_edit)?.setOnClickListener(this)
        val editTextView = v.findViewById<TextView>(R.id.frg_dlg_warning_save_plan_edit)
        editTextView.setOnClickListener(this)
        editTextView.setText(R.string.lbl_warning_save_plan_dialog_edit)

        val removeTextView = v.findViewById<TextView>(R.id.frg_dlg_warning_save_plan_remove)
        removeTextView.setOnClickListener(this)
        // The when covers every Action value. For example, FILE gives the remove_and_file label
        // here and the file_as_is label below. A new Action value needs a branch in both whens.
        val labelResId = when (action) {
            Action.SAVE -> R.string.lbl_warning_save_plan_dialog_remove_and_save
            Action.FILE -> R.string.lbl_warning_save_plan_dialog_remove_and_file
            Action.VALIDATE -> R.string.lbl_warning_save_plan_dialog_remove_and_validate
        }
        removeTextView.setText(labelResId)

        val saveTextView = v.findViewById<TextView>(R.id.frg_dlg_warning_save_plan_save)
        saveTextView.setOnClickListener(this)
        val saveLabelResId = when (action) {
            Action.SAVE -> R.string.lbl_warning_save_plan_dialog_save_as_is
            Action.FILE -> R.string.lbl_warning_save_plan_dialog_file_as_is
            Action.VALIDATE -> R.string.lbl_warning_save_plan_dialog_validate_as_is
        }
        saveTextView.setText(saveLabelResId)

        // The cancel view may be absent from the layout, hence the safe call. When it is tapped,
        // it only closes the dialog.
        v.findViewById<View>(R.id.frg_dlg_vre_cancel)?.setOnClickListener(this)

        val builder = AlertDialog.Builder(activity!!, R.style.RRDialogThemeSingleButton)
        builder.setView(v)
        builder.setCancelable(true)
        return builder.create()
    }

    /**
     * One callback per button. Each is called before dismiss().
     */
    interface OnItemClickListener {
        fun onClickEdit()
        fun onClickRemove()
        fun onClickSave()
    }

    enum class Action {
        SAVE,
        FILE,
        VALIDATE
    }
}
