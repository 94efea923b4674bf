/*
 * Shows a bottom-sheet dialog with a search field and a result list for picking an alternate
 * airport. Every text change is sent to AirportSearchDialogVM together with the destination ICAO
 * and location. The LiveData the view model posts is pushed into AirportSearchAdapter. Picking a
 * row, or the header, forwards the choice (null for the header) to ActionListener and dismisses
 * the dialog. newInstance sets adesIcao and actionListener, which the text watcher and the
 * selection callback read later.
 */
package com.DradeNor.activity.quickfile.form.alternate.airport

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.DradeNor.R
import com.DradeNor.database.model.AirportSearch
import com.DradeNor.dialogs.BottomSheetDialog
import com.DradeNor.view.AutoCompleteTextViewWithClearText

class AirportSearchDialog : BottomSheetDialog() {

    /**
     * Implemented by the caller; receives null when the header row is chosen.
     */
    interface ActionListener {
        fun onActionSelectAirport(airport: AirportSearch?)
    }

    companion object {
        val TAG: String = AirportSearchDialog::class.java.simpleName

        private const val KEY_ADES_ICAO = "ades_icao"
        private const val KEY_ADES_LOCATION = "ades_location"

        /**
         * Assigns fields directly instead of using fragment arguments. Only adesIcao and
         * adesLocation are then carried across recreation, through onSaveInstanceState.
         */
        @JvmStatic
        fun newInstance(
            adesIcao: String,
            adesLocation: Location?,
            actionListener: ActionListener
        ): AirportSearchDialog {
            val dialog = AirportSearchDialog()
            dialog.adesIcao = adesIcao
            dialog.adesLocation = adesLocation
            dialog.actionListener = actionListener

            return dialog
        }
    }

    lateinit var actionListener: ActionListener
    lateinit var searchEditText: AutoCompleteTextViewWithClearText
    lateinit var adesIcao: String
    var adesLocation: Location? = null
    lateinit var airportsAdapter: AirportSearchAdapter
    lateinit var viewMode: AirportSearchDialogVM

    override val dialogTag: String get() = TAG

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized guard avoids an UninitializedPropertyAccessException when adesIcao was
        // never assigned.
        if (::adesIcao.isInitialized) outState.putString(KEY_ADES_ICAO, adesIcao)
        outState.putParcelable(KEY_ADES_LOCATION, adesLocation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the values written in onSaveInstanceState; a missing ICAO entry leaves adesIcao
        // untouched.
        savedInstanceState?.let { state ->
            state.getString(KEY_ADES_ICAO)?.let { adesIcao = it }
            adesLocation = state.getParcelable(KEY_ADES_LOCATION)
        }

        // Built in onCreate rather than onCreateDialog, so the LiveData observer registered below
        // already has an adapter to refresh.
        airportsAdapter =
            AirportSearchAdapter(LayoutInflater.from(context), mutableListOf(), object : AirportSearchAdapter.AirportSelectListener {
                override fun onAirportSelect(airport: AirportSearch?) {
                    actionListener.onActionSelectAirport(airport)
                    dismiss()
                }
            })

        // Scoped to this fragment, so the view model and its last results outlive configuration
        // changes of the dialog.
        viewMode = ViewModelProvider(this).get(AirportSearchDialogVM::class.java)

        viewMode.airportSearch.observe(this, Observer {
            airportsAdapter.refreshItems(it)
        })

        // Back press and outside touches do not close the dialog; the layout's back button or
        // picking a row are the ways out.
        setStyle(STYLE_NO_TITLE, R.style.MaterialDialog)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.frg_dlg_airport_search, null, false)

        view.findViewById<View>(R.id.frg_dlg_airport_search_back_btn).setOnClickListener {
            dismiss()
        }

        searchEditText = view.findViewById(R.id.frg_dlg_airport_search_edit_text)

        // AllCaps upper-cases typed text before the watcher sees it, so every query reaches the
        // view model in capitals.
        searchEditText.filters = arrayOf(InputFilter.AllCaps())
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Fires on every edit, including clearing the field. The view model answers input
            // shorter than two characters with an empty list.
            override fun afterTextChanged(editable: Editable?) {
                viewMode.searchAlternateAirports(editable.toString(), adesIcao, adesLocation)
            }
        })

        with(view.findViewById<RecyclerView>(R.id.frg_dlg_airport_search_list)) {
            layoutManager = LinearLayoutManager(context)
            adapter = airportsAdapter

            val dividerDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
            ContextCompat.getDrawable(
                context,
                R.drawable.list_item_divider_dark_grey_one
            )?.also { drawable -> dividerDecoration.setDrawable(drawable) }

            addItemDecoration(dividerDecoration)
        }

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val dlg = builder.create()
        setupDialogPresentation(dlg.window)
        return dlg
    }

    override fun onResume() {
        super.onResume()

        // Posting defers the focus and keyboard request until the currently queued UI work has
        // run, instead of doing it inside onResume itself.
        Handler().post {
            with(searchEditText) {
                requestFocus()
                (this@AirportSearchDialog.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(
                        searchEditText,
                        0
                    )
            }
        }
    }
}
