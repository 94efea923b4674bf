/*
 * Dialog offering quick-file choices (VFR, IFR, advanced IFR, template) plus a cancel button, and
 * forwarding the chosen one to a listener passed through newInstance. Every button shares one
 * click handler, which dispatches by view id and then dismisses the dialog.
 */
package screens.Flights

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.DradeNor.R
import com.DradeNor.view.setVisible

internal class QuickFileChooserDialogFragment : DialogFragment() {

    private var templatesEnabled = false
    /**
     * Set only in newInstance and not saved with the fragment, so a fragment created any other way
     * has no listener.
     */
    private lateinit var listener: QuickFileChooserListener

    interface QuickFileChooserListener {
        fun onQuickFileVFR()
        fun onQuickFileIFR()
        fun onQuickFileIFRAdvanced()
        fun onQuickFileTemplate()
    }

    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        if (::listener.isInitialized) when (v?.id) {
            R.id.frg_dlg_qf_chooser_vfr -> listener.onQuickFileVFR()
            R.id.frg_dlg_qf_chooser_ifr -> listener.onQuickFileIFR()
            R.id.frg_dlg_qf_chooser_ifr_advanced -> listener.onQuickFileIFRAdvanced()
            R.id.frg_dlg_qf_chooser_template -> listener.onQuickFileTemplate()
        }
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity!!.layoutInflater.inflate(R.layout.frg_dlg_qf_chooser, null)
        view.findViewById<View?>(R.id.frg_dlg_qf_chooser_vfr)?.setOnClickListener(onClickListener)
        view.findViewById<View?>(R.id.frg_dlg_qf_chooser_ifr)?.setOnClickListener(onClickListener)
        view.findViewById<View?>(R.id.frg_dlg_qf_chooser_ifr_advanced)?.setOnClickListener(onClickListener)
        view.findViewById<View?>(R.id.frg_dlg_qf_chooser_template)?.run {
            setOnClickListener(onClickListener)
            // When templatesEnabled is false the template choice is gone and takes no layout
            // space.
            setVisible(templatesEnabled)
        }
        view.findViewById<View?>(R.id.frg_dlg_qf_chooser_cancel)?.setOnClickListener(onClickListener)

        return AlertDialog.Builder(activity!!, R.style.RRDialogTheme)
                .setView(view)
                .setCancelable(true)
                .create()
    }

    companion object {
        val TAG = QuickFileChooserDialogFragment::class.java.simpleName

        /**
         * Both values are set after construction, so they must be passed here rather than through
         * the no-argument constructor.
         */
        fun newInstance(listener: QuickFileChooserListener, templatesEnables: Boolean): QuickFileChooserDialogFragment =
                QuickFileChooserDialogFragment().apply {
                    this.listener = listener
                    this.templatesEnabled = templatesEnables
                }
    }
}
