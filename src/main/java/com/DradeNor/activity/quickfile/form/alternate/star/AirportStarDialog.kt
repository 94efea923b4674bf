/*
 * Bottom-sheet dialog that lets the user pick a STAR for an airport, or none. onCreate builds the
 * adapter and subscribes it to the view model's list. onCreateDialog builds the content view that
 * holds the list. onStart asks the view model to load the airport's STARs. A chosen record, or
 * null, goes to the ActionListener and the dialog then closes, while the back button closes it
 * without calling the listener.
 */
package com.DradeNor.activity.quickfile.form.alternate.star

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.DradeNor.R
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.SidStar
import com.DradeNor.dialogs.BottomSheetDialog

class AirportStarDialog : BottomSheetDialog() {

    companion object {
        val TAG: String = AirportStarDialog::class.java.simpleName

        /**
         * Airport and listener are plain fields, not fragment arguments, so after the system
         * re-creates the dialog airport is null and the view model posts an empty list.
         */
        @JvmStatic
        fun newInstance(airport: Airport?, actionListener: ActionListener): AirportStarDialog {
            return AirportStarDialog().also {
                it.airport = airport
                it.actionListener = actionListener
            }
        }
    }
    
    
    private lateinit var viewMode: AirportStarDialogVM
    private lateinit var starAdapter: AirportStarAdapter

    private var airport: Airport? = null
    private lateinit var actionListener: ActionListener

    override val dialogTag: String get() = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        starAdapter = AirportStarAdapter(LayoutInflater.from(context), mutableListOf(),
            object : AirportStarAdapter.StarSelectListener {
                // A null star means the user picked the no-STAR row. The listener is called before
                // the dialog closes in both cases; a dialog re-created by the system has none.
                override fun onStarSelect(star: SidStar?) {
                    if (::actionListener.isInitialized) actionListener.onActionSelectStar(star)
                    dismiss()
                }
            })

        // ViewModelProvider(this) scopes the view model to this dialog, so it outlives re-creation
        // together with its last list. Observing with the dialog as owner stops updates once it is
        // destroyed, and each new list replaces the adapter's contents.
        viewMode = ViewModelProvider(this).get(AirportStarDialogVM::class.java)
        viewMode.airportStarsList.observe(this, object : Observer<List<SidStar>> {
            override fun onChanged(list: List<SidStar>) {
                starAdapter.refreshItems(list)
            }
        })

        // setStyle only takes effect before the dialog is created, which is why it runs here. With
        // isCancelable false, back press and outside touch do nothing, leaving the back button or
        // a selection as the ways out.
        setStyle(STYLE_NO_TITLE, R.style.MaterialDialog)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent because the view is handed to the AlertDialog below.
        val contentView: View = inflater.inflate(R.layout.frg_dlg_airport_star, null, false)
        contentView.findViewById<View>(R.id.frg_dlg_airport_star_back_btn).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dismiss()
                }
            })
        }
        contentView.findViewById<RecyclerView>(R.id.frg_dlg_airport_star_list)
            .also {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = starAdapter
                val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                // When getDrawable returns null, the divider keeps its default drawable.
                ContextCompat
                    .getDrawable(context!!, R.drawable.list_item_divider_dark_grey_one)?.let { drawable ->
                        divider.setDrawable(drawable)
                    }
                it.addItemDecoration(divider)
            }
        return AlertDialog.Builder(context)
            .setView(contentView)
            .create().also {
                setupDialogPresentation(it.window)
            }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the dialog reloads the list. Until the load posts,
        // the list shows only the no-STAR row or the view model's previous list.
        viewMode.loadAirportStarsList(airport)
    }

    interface ActionListener {
        fun onActionSelectStar(star: SidStar?)
    }
}
