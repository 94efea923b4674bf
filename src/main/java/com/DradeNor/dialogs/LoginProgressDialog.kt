/*
 * Shows a full-style progress dialog during login that the user cannot cancel. Its spinner starts
 * as soon as the view is inflated and stops in onDismiss, before the dismissal is passed to the
 * superclass.
 */
package com.DradeNor.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.DradeNor.R
import com.DradeNor.view.SpinningRelativeLayout

class LoginProgressDialog : DialogFragment() {

    private lateinit var mSpinningRelativeLayout: SpinningRelativeLayout

    private fun init() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialog)
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dlg_progress_dialog, container, false)
        // The `!!` throws if the layout lacks this id, so the layout and id must stay in step.
        mSpinningRelativeLayout = view.findViewById(R.id.dlg_progress_spinning_rl)!!
        mSpinningRelativeLayout.setInProgress(true)
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        mSpinningRelativeLayout.setInProgress(false)
        super.onDismiss(dialog)
    }

    companion object {
        /**
         * TAG is exposed as a static Java field, holding the class's simple name.
         */
        @JvmField
        val TAG = LoginProgressDialog::class.java.simpleName
    }
}
