/*
 * Shows the stay dialog for an airport route part on a bare FragmentActivity and checks its time
 * rules. Apply stays off for a zero stay and turns on once a time is set. On apply the callback
 * receives the time as HHMM, and it receives the default reason string when the reason field is
 * empty.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.DradeNor.R;
import com.DradeNor.database.model.Airport;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Adding a stay at a route point from the route editor (the stay dialog and its time rules). */
@RunWith(RobolectricTestRunner.class)
public class StayDialogTest {

    @Test
    public void addStayAtAirport() {
        // A bare FragmentActivity is enough to host the dialog through its fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> applied = new ArrayList<>();
        Airport egkb = new Airport(1, "EGKB", "", "Biggin Hill", 51.33, 0.03, "", "", "M", "CIV", "VFR", "urn:EGKB", "", "");
        // The callback stores the time and then the reason, so index 0 holds the time and index 1
        // the reason.
        InsertStayDialogFragment stay = InsertStayDialogFragment.Companion.newInstance(
                (time, reason) -> { applied.add(time); applied.add(reason); },
                AirportRoutePartCreator.Companion.toAirportPart(egkb));
        stay.show(activity.getSupportFragmentManager(), InsertStayDialogFragment.TAG);
        // Idling the main looper runs the show transaction, after which getDialog returns the
        // created dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = stay.getDialog();

        assertEquals("EGKB", ((TextView) dialog.findViewById(R.id.dlg_edit_stay_title_point_name)).getText().toString());
        NumberPicker hours = dialog.findViewById(R.id.dlg_edit_stay_hour_picker);
        NumberPicker minutes = dialog.findViewById(R.id.dlg_edit_stay_minute_picker);
        TextView apply = dialog.findViewById(R.id.frg_dlg_stay_vre_apply);
        TextView time = dialog.findViewById(R.id.dlg_edit_stay_time);
        // no stay time: apply is off
        hours.setValue(0);
        minutes.setValue(0);
        // setValue does not fire the listener, so each change is reported by calling onValueChange
        // directly.
        stay.onValueChange(minutes, 10, 0);
        assertFalse(apply.isEnabled());
        hours.setValue(1);
        stay.onValueChange(hours, 0, 1);
        minutes.setValue(5);
        stay.onValueChange(minutes, 0, 5);
        assertTrue(apply.isEnabled());
        // One hour and five minutes reads as words here and reaches the callback below as 0105.
        assertEquals("1 hour 5 minutes", time.getText().toString());

        ((AutoCompleteTextView) dialog.findViewById(R.id.dlg_edit_stay_reason)).setText("");
        apply.performClick();
        assertEquals("0105", applied.get(0));
        assertEquals(activity.getString(R.string.lbl_stay_default_reason), applied.get(1));
    }
}
