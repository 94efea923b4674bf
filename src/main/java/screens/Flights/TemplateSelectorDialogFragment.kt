/*
 * Dialog that lists the flight-plan templates stored in the database and reports to the listener
 * given to newInstance: a selected template's pk, a back action, or a request to open templates.
 * onCreate loads the templates and builds an adapter only when the list is non-empty.
 * onCreateDialog runs after it and shows either the list or an empty view, depending on whether
 * that adapter exists. Rows and both buttons share one click handler, which dismisses the dialog
 * after any dispatch.
 */
package screens.Flights

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DradeNor.R
import com.DradeNor.database.Db
import com.DradeNor.database.model.Template

internal class TemplateSelectorDialogFragment : DialogFragment() {

    private lateinit var listener: ActionListener
    /**
     * Null means the database returned no templates, and onCreateDialog uses that to choose the
     * empty view.
     */
    private var templatesAdapter: TemplatesAdapter? = null

    interface ActionListener {
        fun onActionSelectTemplate(templatePK: Int)
        fun onActionBack()
        fun onActionOpenTemplates()
    }

    private val onClickListener: View.OnClickListener = View.OnClickListener { view ->
        if (::listener.isInitialized) when (view?.id) {
            R.id.frg_dlg_template_selector_back -> listener.onActionBack()
            R.id.frg_dlg_template_selector_open_tab -> listener.onActionOpenTemplates()
            else -> view.tag?.run {
                if (this is Int) {
                    listener.onActionSelectTemplate(this)
                }
            }
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The query runs once per fragment creation, so templates added while the dialog is open
        // are not shown.
        Db.getFlightPlanSQL().getTemplates().takeIf { it.isNotEmpty() }?.run {
            templatesAdapter = TemplatesAdapter(context!!, onClickListener, this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity!!.layoutInflater.inflate(R.layout.frg_dlg_template_selector, null)
        view.findViewById<View?>(R.id.frg_dlg_template_selector_back)?.setOnClickListener(onClickListener)
        view.findViewById<View?>(R.id.frg_dlg_template_selector_open_tab)?.setOnClickListener(onClickListener)
        val viewEmpty = view.findViewById<View>(R.id.frg_dlg_template_selector_list_empty)
        val viewRecycler = view.findViewById<RecyclerView>(R.id.frg_dlg_template_selector_list)
        // Exactly one of the empty view and the list is visible. The list gets a vertical
        // LinearLayoutManager and the adapter only when templates exist.
        templatesAdapter.let {
            when (it == null) {
                true -> {
                    viewEmpty.visibility = View.VISIBLE
                    viewRecycler.visibility = View.GONE
                }
                else -> {
                    viewEmpty.visibility = View.GONE
                    viewRecycler.visibility = View.VISIBLE
                    viewRecycler.setHasFixedSize(true)
                    viewRecycler.layoutManager = LinearLayoutManager(context)
                    viewRecycler.adapter = templatesAdapter
                }
            }
        }

        return AlertDialog.Builder(activity!!, R.style.RRDialogTheme)
                .setView(view)
                .setCancelable(true)
                .create()
    }

    /**
     * Binds each Template to an item_template_selector row and gives every row the dialog's shared
     * click listener.
     */
    private class TemplatesAdapter(context: Context, val onClickListener: View.OnClickListener, val items: List<Template>) : RecyclerView.Adapter<TemplatesAdapter.TemplateViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            return TemplateViewHolder(inflater.inflate(R.layout.item_template_selector, parent, false))
        }

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            holder.bindView(items[position], onClickListener)
        }

        class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val titleView: TextView = itemView.findViewById(R.id.item_template_selector_title)
            val subtitleView: TextView = itemView.findViewById(R.id.item_template_selector_subtitle)

            fun bindView(template: Template, listener: View.OnClickListener) {
                // The subtitle joins template.adep and template.ades with the escaped character
                // between them, then adds the registration and aircraft type after slashes.
                val subtitle = "${template.adep} \u27A4 ${template.ades} / ${template.aircraftRegistration} / ${template.aircraftType}"
                with(titleView) {
                    text = template.name
                }
                with(subtitleView) {
                    text = subtitle
                }
                with(itemView) {
                    // The tag carries the pk back to the shared click handler, which reads it when
                    // the row is clicked.
                    tag = template.pk
                    setOnClickListener(listener)
                }
            }
        }
    }

    companion object {
        val TAG = TemplateSelectorDialogFragment::class.java.simpleName

        fun newInstance(listener: ActionListener): TemplateSelectorDialogFragment =
                TemplateSelectorDialogFragment().apply {
                    this.listener = listener
                }
    }
}
