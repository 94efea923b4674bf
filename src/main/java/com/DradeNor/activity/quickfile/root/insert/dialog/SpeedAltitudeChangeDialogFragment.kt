/*
 * Lets the user edit a speed and altitude pair for one route point and hands the result to a
 * listener. newInstance must set the instruction, point and listener before the dialog is built,
 * because onCreateDialog reads routePoint for the title and instruction to prefill the fields.
 * Every text change or clear-button press runs validateInstructions. It pads bare numbers into
 * prefixed codes, asks InstructionFactory for an instruction, stores it, and enables Apply only
 * when one is built. Apply then passes the last stored instruction to the listener and closes the
 * dialog.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.DradeNor.R
import com.DradeNor.activity.quickfile.root.route.editor.instruction.OnApplySpeedAltitudeListener
import com.DradeNor.view.AutoCompleteTextViewWithClearText
import unnamed.InstructionFactory
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction
import utils.Utils

class SpeedAltitudeChangeDialogFragment: DialogFragment() {

    companion object {
        @JvmField
        val TAG: String = SpeedAltitudeChangeDialogFragment::class.java.simpleName
        /**
         * 9999 is the largest value that fits the four digits padded after "N"; 999 fits the three
         * digits padded after "A".
         */
        const val MAX_SPEED = 9999
        const val MAX_ALTITUDE = 999
        const val MIN_SPEED = 0
        const val MIN_ALTITUDE = 0

        @JvmStatic
        fun newInstance(
            speedAltitude: SpeedAltitudeInstruction?,
            routePart: IRoutePoint,
            onApplySpeedAltitudeListener: OnApplySpeedAltitudeListener
        ): SpeedAltitudeChangeDialogFragment {

            val dialog = SpeedAltitudeChangeDialogFragment()

            dialog.instruction = speedAltitude
            dialog.onApplySpeedAltitudeListener = onApplySpeedAltitudeListener
            dialog.routePoint = routePart

            return dialog
        }
    }
    /**
     * Starts as the instruction given to newInstance. After that it holds the last instruction the
     * factory built. Invalid input never clears it; it only disables Apply.
     */
    private var instruction: SpeedAltitudeInstruction? = null

    private lateinit var etSpeed: AutoCompleteTextViewWithClearText
    private lateinit var etAltitude: AutoCompleteTextViewWithClearText
    private lateinit var onApplySpeedAltitudeListener: OnApplySpeedAltitudeListener
    private lateinit var routePoint: IRoutePoint
    private lateinit var positiveButton : View

    //re-validates the instructions whenever the text of either field changes
    val instructionChangeWatcher : TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            validateInstructions()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //Not Needed
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //Not Needed
        }

    }

    //click listener to validate instructions when a text field's clear button is clicked
    val clearButtonClick = View.OnClickListener {
        validateInstructions()
    }

    @SuppressLint("NewApi", "InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder


        val dialogView = activity!!.layoutInflater.inflate(R.layout.frg_dlg_edit_speed_altitude_waypoint, null)
        val ident = dialogView.findViewById<TextView>(R.id.dlg_edit_speed_altitude_title_point_name)
        ident.text = pointIdent

        // Cancel closes the dialog without calling the listener.
        dialogView.findViewById<View>(R.id.frg_dlg_spd_alt_vre_cancel).setOnClickListener { dialog?.dismiss() }

        positiveButton = dialogView.findViewById(R.id.frg_dlg_spd_alt_vre_apply)
        positiveButton.setOnClickListener {
            val instruction = instruction
            // Apply reports only when an instruction exists and the listener was set. In every
            // case it then dismisses the dialog.
            if (instruction != null && ::onApplySpeedAltitudeListener.isInitialized)
                onApplySpeedAltitudeListener.onApply(instruction, routePoint)

            dialog?.dismiss()
        }

        etSpeed = dialogView.findViewById(R.id.dlg_vre_speed_edit)
        etSpeed.onClearButtonClickListener(clearButtonClick)
        // A length of 5 fits "N" plus four digits, and the altitude length of 4 fits "A" plus
        // three. AllCaps upper-cases typed letters so prefixes match the padded form.
        etSpeed.filters = arrayOf(
            InputFilter.LengthFilter(5),
            InputFilter.AllCaps()
        )
        etAltitude = dialogView.findViewById(R.id.dlg_vre_altitude_edit)
        etAltitude.onClearButtonClickListener(clearButtonClick)
        etAltitude.filters = arrayOf(
            InputFilter.LengthFilter(4),
            InputFilter.AllCaps()
        )

        // The fields are prefilled before the watchers are attached, so setText does not trigger
        // validation. The explicit call below sets the first enabled state of Apply instead.
        initSpeedAltitudeText(instruction)
        etSpeed.addTextChangedListener(instructionChangeWatcher)
        etAltitude.addTextChangedListener(instructionChangeWatcher)

        validateInstructions()


        builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogThemeSingleButton))
        builder.setView(dialogView)
            .setCancelable(true)
        return builder.create()
    }

    /**
     * Only plain numbers within range are padded. For example, speed "45" becomes "N0045" and
     * altitude "5" becomes "A005". Text that is already prefixed, non-numeric, empty, negative or
     * too large is returned unchanged.
     */
    private fun autoCompleteFields(speed: String, altitude: String): Pair<String, String> {
        var autoSpeed = speed
        var autoAltitude = altitude

        val speedInt = speed.toIntOrNull()
        if (speedInt != null && speedInt in MIN_SPEED..MAX_SPEED) {
            autoSpeed = when (speedInt) {
                in 0..9 -> "N000$speedInt"
                in 10..99 -> "N00$speedInt"
                in 100..999 -> "N0$speedInt"
                else -> "N$speedInt"
            }
        }

        val altInt = altitude.toIntOrNull()
        if (altInt != null && altInt in MIN_ALTITUDE..MAX_ALTITUDE) {
            autoAltitude = when (altInt) {
                in 0..9 -> "A00$altInt"
                in 10..99 -> "A0$altInt"
                else -> "A$altInt"
            }
        }

        return Pair(autoSpeed, autoAltitude)
    }

    private fun validateInstructions() {
        val speed = etSpeed.text.toString()
        val altitude = etAltitude.text.toString()

        val (autoSpeed, autoAltitude) = autoCompleteFields(speed, altitude)

        // If either field is empty, Apply is disabled without calling the factory. A null result
        // from the factory also disables it and keeps the previously stored instruction.
        positiveButton.isEnabled  = if (autoSpeed.isNotEmpty() &&  autoAltitude.isNotEmpty()) {
            val instruction = InstructionFactory.create(autoSpeed, autoAltitude)
            if (instruction != null) {
                this.instruction = instruction
                true
            } else false
        } else {
            false
        }
    }


    private val pointIdent: String
        get() {
            // The title uses the point's route string up to the first "/", passed through
            // Utils.trimSecondsFromCoordinate.
            return Utils.trimSecondsFromCoordinate(routePoint.toRouteString().substringBefore("/"))
        }

    private fun initSpeedAltitudeText(speedAltitude: SpeedAltitudeInstruction?) {
        if (speedAltitude != null) {
            // Each unit is joined directly to its value, with no separator between them.
            etSpeed.setText(speedAltitude.speedUnit + speedAltitude.speedValue)
            etAltitude.setText(speedAltitude.altitudeUnit + speedAltitude.altitudeValue)
        }
    }

}
