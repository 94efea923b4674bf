/*
 * Lets the user set one of two alternates for a flight: the alternate airport, a STAR at it, the
 * route to it and a flight level. The airport, STAR and route are held in
 * AlternateAirportDialogVM; this fragment renders them, opens the airport-search and STAR pickers,
 * and forwards each choice to the ViewModel. The ViewModel derives a new route string from each
 * choice, and that string overwrites the route field. On apply, the listener receives those values
 * along with the typed flight level. newInstance must be used, because it fills the fields the
 * rest of the class reads.
 */
package com.DradeNor.activity.quickfile.form.alternate

import android.app.AlertDialog
import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.DradeNor.R
import com.DradeNor.activity.quickfile.form.alternate.airport.AirportSearchDialog
import com.DradeNor.activity.quickfile.form.alternate.star.AirportStarDialog
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.AirportSearch
import com.DradeNor.database.model.SidStar
import com.DradeNor.dialogs.BottomSheetDialog
import java.util.regex.Pattern
import unnamed.collapseRepeatedChars

class AlternateAirportDialog : BottomSheetDialog() {

    private lateinit var title: TextView
    private lateinit var alternateAirportTextView: TextView
    private lateinit var airportStarTextView: TextView
    private lateinit var routeToAlternateLabel: TextView
    private lateinit var routeToAlternateEditText: EditText
    private lateinit var flightLevelEditText: EditText

    /**
     * ADES ICAO code and location are only handed on to AirportSearchDialog; they and
     * isFirstAlternate are the only fields written to the saved state.
     */
    private lateinit var adesIcao: String
    private var adesLocation: Location? = null
    /**
     * Seeds read once, in onCreate, by the ViewModel factory; they are not saved, so after the
     * system re-creates the dialog they are null.
     */
    private var alternateAirport: Airport? = null
    private var airportStar: SidStar? = null
    private var routeToAlternate: String? = null
    private var flightLevel: String? = null
    private lateinit var actionListener: ActionListener
    private var isFirstAlternate: Boolean = true

    private lateinit var viewMode: AlternateAirportDialogVM

    override val dialogTag: String
        get() = TAG

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_ADES_ICAO, adesIcao)
        outState.putParcelable(KEY_ADES_LOCATION, adesLocation)
        outState.putBoolean(KEY_IS_FIRST_ALTERNATE, isFirstAlternate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let { state ->
            state.getString(KEY_ADES_ICAO)?.let { adesIcao = it }
            adesLocation = state.getParcelable(KEY_ADES_LOCATION)
            isFirstAlternate = state.getBoolean(KEY_IS_FIRST_ALTERNATE)
        }

        // ViewModelProvider calls the factory only when this fragment has no ViewModel yet, so
        // after a configuration change the retained selections win over the null seeds.
        viewMode = ViewModelProvider(this, AlternateAirportDialogVM.Factory(alternateAirport, airportStar, routeToAlternate)).get(AlternateAirportDialogVM::class.java)

        // Observers are registered before onCreateDialog assigns the views; this works because
        // LiveData delivers only once the fragment is started, and the views exist by then.
        setupObservers()

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialog)
        isCancelable = false
    }

    private fun setupObservers() {

        // A null airport clears the text; otherwise ICAO, IATA and name are joined with spaces and
        // passed to collapseRepeatedChars with ' '.
        viewMode.alternateAirport.observe(this, androidx.lifecycle.Observer { selectedAirport ->
            alternateAirportTextView.text = if (selectedAirport == null) ""
                else collapseRepeatedChars(selectedAirport.icao + " " + selectedAirport.iata + " " + selectedAirport.name, ' ')
        })

        viewMode.airportStar.observe(this, androidx.lifecycle.Observer { selectedStar ->
            airportStarTextView.text = if (selectedStar == null) "" else selectedStar.terminator + "." + selectedStar.ident
        })

        // Every airport or STAR choice rewrites the route in the ViewModel, so this replaces any
        // route the user typed by hand.
        viewMode.routeToAlternate.observe(this, androidx.lifecycle.Observer { selectedRouteToAlternate ->
            routeToAlternateEditText.setText(selectedRouteToAlternate)
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.frg_dlg_alternate_airport, null, false)

        view.findViewById<View>(R.id.frg_dlg_alternate_airport_close_btn).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.frg_dlg_alternate_airport_apply_btn).setOnClickListener {
            // Airport and STAR come from the ViewModel, but route and flight level are read from
            // the fields, so manual edits are what gets applied; empty fields arrive as "" rather
            // than null. A dialog re-created by the system has no listener, so apply only closes it.
            if (::actionListener.isInitialized) actionListener.onActionApply(viewMode.alternateAirport.value, viewMode.airportStar.value, routeToAlternateEditText.text.toString(), flightLevelEditText.text.toString(), isFirstAlternate)
            dismiss()
        }

        title = view.findViewById(R.id.frg_dlg_alternate_airport_title)

        view.findViewById<View>(R.id.frg_dlg_alternate_airport_airport_section).setOnClickListener(onClickListener)
        alternateAirportTextView = view.findViewById(R.id.frg_dlg_alternate_airport_airport_value)

        view.findViewById<View>(R.id.frg_dlg_alternate_airport_star_section).setOnClickListener(onClickListener)
        airportStarTextView = view.findViewById(R.id.frg_dlg_alternate_airport_star_value)

        routeToAlternateLabel = view.findViewById(R.id.frg_dlg_alternate_airport_route_lbl)

        routeToAlternateEditText = view.findViewById(R.id.frg_dlg_alternate_airport_route_et)

        flightLevelEditText = view.findViewById(R.id.frg_dlg_alternate_airport_fl_et)
        // The filters run before the text watcher: input is capped at four characters and
        // upper-cased, so "f350" is stored as "F350".
        flightLevelEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4), InputFilter.AllCaps())
        flightLevelEditText.addTextChangedListener(flightLevelTextWatcher);

        // Must come after every findViewById above, because initViews writes to all of these
        // views.
        initViews()

        val dialog = AlertDialog.Builder(context).setView(view).create()
        setupDialogPresentation(dialog.window)
        return dialog
    }

    override val heightCoefficientPortrait: Double
        get() = 0.0

    private fun initViews() {

        // The title and route label come from isFirstAlternate, so one layout serves both the
        // first and the second alternate.
        title.setText(if (isFirstAlternate) R.string.lbl_alternate_airport_alternate1 else R.string.lbl_alternate_airport_alternate2)

        // Seeds the fields directly from the current ViewModel values; the observers later
        // overwrite them whenever a value is delivered.
        if (viewMode.alternateAirport.value != null) {
            alternateAirportTextView.text = collapseRepeatedChars("${viewMode.alternateAirport.value?.icao} ${viewMode.alternateAirport.value?.iata} ${viewMode.alternateAirport.value?.name}", ' ')
        }

        if (viewMode.airportStar.value != null) {
            // For example, terminator "RW27" and ident "ABC1A" display as "DCT RW27 ABC1A".
            airportStarTextView.text = "DCT ${viewMode.airportStar.value?.terminator} ${viewMode.airportStar.value?.ident}"
        }

        routeToAlternateLabel.setText(if (isFirstAlternate) R.string.lbl_alternate_airport_route_to_alternate1 else R.string.lbl_alternate_airport_route_to_alternate2)

        if (viewMode.routeToAlternate.value != null) {
            routeToAlternateEditText.setText(viewMode.routeToAlternate.value)
        }

        // The initial flight level also passes through the filters and the watcher, so "FL350" is
        // cut to "FL35", fails the pattern, and reverts to "".
        flightLevelEditText.setText(flightLevel)
    }

    /**
     * Implemented by the caller of newInstance; route and flightLevel arrive as the field text, so
     * they are never null in practice.
     */
    interface ActionListener {
        fun onActionApply(alternateAirport: Airport?, star: SidStar?, route: String?, flightLevel: String?, isFirstAlternate: Boolean)
    }

    /**
     * A single listener for both tappable sections, dispatched by view id.
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v?.id) {
            R.id.frg_dlg_alternate_airport_airport_section -> AirportSearchDialog.newInstance(adesIcao, adesLocation, object : AirportSearchDialog.ActionListener {

                override fun onActionSelectAirport(airport: AirportSearch?) {
                    // The ViewModel clears the STAR and resets the route, so a new airport always
                    // starts with a blank STAR.
                    viewMode.selectAlternateAirport(airport)
                }
            }).showDialog(fragmentManager)

            // Passes the currently selected airport, which may be null when no airport has been
            // picked.
            R.id.frg_dlg_alternate_airport_star_section -> AirportStarDialog.newInstance(viewMode.alternateAirport.value, object : AirportStarDialog.ActionListener {

                override fun onActionSelectStar(star: SidStar?) {
                    viewMode.selectAlternateAirportStar(star)
                }
            }).showDialog(fragmentManager)
        }
    }

    // Restores the previous text when an edit does not match a (partially typed) flight level entry
    private val flightLevelTextWatcher: TextWatcher = (object : TextWatcher {

        // Accepts one to three digits, the prefixes "V", "VF" and "VFR", or "A" or "F" followed by
        // up to three digits. So "3", "VF" and "F35" pass, while "VX" and "A3F" fail.
        private val pattern: Pattern = Pattern.compile("^([0-9]{1,3})$|^(V)$|^(VF)$|^(VFR)$|^[AF]{1}[0-9]{0,3}$")

        // Captured on every edit, so a rejected keystroke can be undone to exactly this value.
        private var textBeforeChange = ""

        override fun afterTextChanged(s: Editable?) {
            if (s.toString().isNotEmpty() && !pattern.matcher(s.toString()).matches()) {
                // setText re-enters this watcher; the restored text matched before, so it is
                // accepted without a further revert. The cursor is then moved to the end.
                flightLevelEditText.setText(textBeforeChange)
                flightLevelEditText.setSelection(flightLevelEditText.text.length);
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            textBeforeChange = s.toString();
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    })

    companion object {

        val TAG: String = AlternateAirportDialog::class.java.simpleName

        private const val KEY_ADES_ICAO = "ades_icao"
        private const val KEY_ADES_LOCATION = "ades_location"
        private const val KEY_IS_FIRST_ALTERNATE = "is_first_alternate"

        @JvmStatic
        fun newInstance(adesIcao: String, adesLocation: Location?, alternateAirport: Airport?, flightLevel: String?, airportStar: SidStar?, routeToAlternate: String?, isFirstAlternate: Boolean, actionListener: ActionListener): AlternateAirportDialog {
            val dialog = AlternateAirportDialog()
            dialog.adesIcao = adesIcao
            dialog.adesLocation = adesLocation
            dialog.alternateAirport = alternateAirport
            dialog.airportStar = airportStar
            dialog.routeToAlternate = routeToAlternate
            dialog.flightLevel = flightLevel
            dialog.isFirstAlternate = isFirstAlternate
            dialog.actionListener = actionListener
            return dialog
        }
    }
}
