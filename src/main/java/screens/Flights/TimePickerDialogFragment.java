/*
 * Shows a 24-hour Holo-styled TimePickerDialog that sends the chosen time to the listener given at
 * creation. The first hour and minute come from the arguments when both keys are present,
 * otherwise from mEOBT, or from the current GMT time when mEOBT is unset.
 */
package screens.Flights;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimePickerDialogFragment extends DialogFragment {

    public TimePickerDialog.OnTimeSetListener mListener;
    public Calendar mEOBT;

    public static final String KEY_BUNDLE_INT_HOUR = "KEY_BUNDLE_INT_HOUR";
    public static final String KEY_BUNDLE_INT_MINUTES = "KEY_BUNDLE_INT_MINUTES";

    /**
     * Without arguments the dialog starts from mEOBT, which a caller may set before showing the
     * dialog.
     */
    public static TimePickerDialogFragment newInstance(TimePickerDialog.OnTimeSetListener listener) {
        final TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        timePickerDialogFragment.mListener = listener;
        return timePickerDialogFragment;
    }

    /**
     * Stores both values, so onCreateDialog uses them instead of mEOBT.
     */
    public static TimePickerDialogFragment newInstance(int hours, int minutes, TimePickerDialog.OnTimeSetListener listener) {
        final TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        timePickerDialogFragment.mListener = listener;
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_BUNDLE_INT_HOUR, hours);
        bundle.putInt(KEY_BUNDLE_INT_MINUTES, minutes);
        timePickerDialogFragment.setArguments(bundle);
        return timePickerDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets the JVM default locale to US and updates this fragment's resources, so the change
        // reaches beyond this dialog.
        final Locale l = Locale.US;
        Locale.setDefault(l);
        final Configuration configuration = new Configuration();
        configuration.locale = l;
        getResources().updateConfiguration(configuration, null);
        final int hours;
        final int minutes;
        final Bundle bundle = getArguments();
        // Both keys are needed; with only one of them present, the time still comes from mEOBT.
        if (bundle == null || !bundle.containsKey(KEY_BUNDLE_INT_HOUR) || !bundle.containsKey(KEY_BUNDLE_INT_MINUTES)) {
            if (mEOBT == null) {
                mEOBT = GregorianCalendar.getInstance();
                // The current instant is shown in GMT, so the hour reflects UTC rather than the
                // device's zone.
                mEOBT.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            hours = mEOBT.get(Calendar.HOUR_OF_DAY);
            minutes = mEOBT.get(Calendar.MINUTE);
        } else {
            hours = bundle.getInt(KEY_BUNDLE_INT_HOUR);
            minutes = bundle.getInt(KEY_BUNDLE_INT_MINUTES);
        }


        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, mListener,
                hours, minutes, true);
        // Makes the window background transparent when the dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
