/*
 * Asks the user for a template name, prefilled from an initial name, and returns the trimmed
 * result through ActionListener.onActionApply. newInstance sets initialName and the listener, and
 * initialName is also saved and restored across recreation. onCreateDialog limits input to 30
 * uppercase characters. A text watcher calls refreshUI so the apply and clear buttons follow
 * whether the trimmed text is empty. onResume then focuses the field and requests the soft
 * keyboard.
 */
package com.DradeNor.activity.plans.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.DradeNor.R
import com.DradeNor.view.setVisible

class TemplateNameDialog : BaseKotlinDialog() {
    companion object {
        val TAG = TemplateNameDialog::class.java.simpleName

        const val maxTemplateNameLength = 30
        const val templateNameSuffix = " COPY"
        private const val KEY_INITIAL_NAME = "initial_name"

        @JvmStatic
        fun newInstance(name: String, listener: ActionListener): TemplateNameDialog {
            val dialogFragment = TemplateNameDialog()
            dialogFragment.initialName = name
            dialogFragment.actionListener = listener

            return dialogFragment
        }
    }

    interface ActionListener {
        fun onActionApply(name: String)
    }

    // Attributes
    lateinit var initialName: String
    lateinit var actionListener: ActionListener

    // Views
    lateinit var nameEditText: EditText
    lateinit var applyBtn: View
    lateinit var nameClearBtn: View

    override val dialogTag: String
        get() = TAG

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_INITIAL_NAME, initialName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring here, before onCreateDialog, matters because generateTemplateName reads the
        // lateinit initialName, which throws if unset. actionListener is not restored, and the
        // apply handler checks that it is initialized before calling it.
        savedInstanceState?.getString(KEY_INITIAL_NAME)?.let { initialName = it }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflate content view
        val view = LayoutInflater.from(context).inflate(R.layout.dlg_template_name, null)

        nameEditText = view.findViewById<EditText>(R.id.dlg_template_name_et_name).apply {
            // These filters also apply to the setText on the next line, so the prefilled name is
            // uppercased and capped just like typed input.
            filters = arrayOf(InputFilter.LengthFilter(maxTemplateNameLength), InputFilter.AllCaps())
            setText(generateTemplateName())
            // The watcher is attached after setText, so the prefill triggers no refreshUI while
            // applyBtn and nameClearBtn are still unassigned. The explicit refreshUI below sets
            // the first button state once all views exist.
            addTextChangedListener(textWatcher)
        }

        nameClearBtn = view.findViewById<View>(R.id.dlg_template_name_clear).apply {
            setOnClickListener(onClickListener)
        }

        applyBtn = view.findViewById<View>(R.id.dlg_template_name_apply).apply {
            setOnClickListener(onClickListener)
        }

        view.findViewById<View?>(R.id.dlg_template_name_cancel)?.apply {
            setOnClickListener(onClickListener)
        }

        refreshUI()

        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(view)
        builder.setCancelable(true)

        return builder.create()
    }

    override fun onResume() {
        super.onResume()

        // Posting delays the focus and keyboard request until the current main-thread work has
        // finished and the dialog window is showing.
        Handler().post(object : Runnable {
            override fun run() {
                // Request focus on the TextView
                with (nameEditText) {
                    requestFocus()

                    // Show soft keyboard
                    (this@TemplateNameDialog.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, 1)
                }
            }
        })
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.dlg_template_name_apply -> {
                    // Text is trimmed before delivery, so "  ALPHA COPY " arrives as "ALPHA COPY".
                    // The dialog dismisses even when no listener was set.
                    if (::actionListener.isInitialized) actionListener.onActionApply(nameEditText.text.trim().toString())
                    dismiss()
                }
                // Clearing fires the watcher, which disables apply and hides the clear button.
                R.id.dlg_template_name_clear -> nameEditText.setText(null)
                R.id.dlg_template_name_cancel -> dismiss()
            }
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) { }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            refreshUI()
        }
    }

    /**
     * For example, "ALPHA" becomes "ALPHA COPY". A 28-character name is cut to 25 characters, and
     * the 5-character suffix brings it to exactly 30, the maxTemplateNameLength. An empty name
     * gives an empty field, which leaves apply disabled.
     */
    private fun generateTemplateName(): String {
        val initialName = initialName

        return if (initialName.isNotEmpty()) {
            "${initialName.take(25)}$templateNameSuffix"
        } else {
            ""
        }
    }

    private fun refreshUI() {
        // Text made only of spaces counts as empty, so it cannot be applied.
        if (nameEditText.text.trim().isEmpty()) {
            applyBtn.isEnabled = false
            nameClearBtn.setVisible(false)
        } else {
            applyBtn.isEnabled = true
            nameClearBtn.setVisible(true)
        }
    }
}
