/*
 * Shows a date picker whose starting date comes from the fragment arguments, or else from mEOBT,
 * or else today in GMT, and which allows only days from today to 90 days ahead in GMT. A caller
 * builds it through one of the newInstance methods, which put the listener straight into a field.
 * The picked date goes directly to that listener.
 */
package screens.Flights;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DatePickerDialogFragment extends DialogFragment
{
	public static final String				KEY_BUNDLE_INT_YEAR     = "KEY_BUNDLE_INT_YEAR";
	public static final String				KEY_BUNDLE_INT_MONTH    = "KEY_BUNDLE_INT_MONTH";
	public static final String				KEY_BUNDLE_INT_DAY      = "KEY_BUNDLE_INT_DAY";
	
	/**
	 * Receives the picked date; it is kept only in this field, not in the arguments Bundle.
	 */
	public DatePickerDialog.OnDateSetListener	mListener;
	
	/**
	 * Read only when the arguments lack a date; when null, it is filled with the current time in
	 * GMT and kept for later dialogs.
	 */
	public Calendar						    mEOBT;			    // Estimated Off-Block time

	public static DatePickerDialogFragment newInstance(DatePickerDialog.OnDateSetListener dateSetListener)
	{
		DatePickerDialogFragment f = new DatePickerDialogFragment();
		f.mListener = dateSetListener;
		return f;
	}
	
	/**
	 * month is zero-based as in Calendar, so 0 is January; these values take priority over mEOBT.
	 */
	public static DatePickerDialogFragment newInstance(int year, int month, int day, DatePickerDialog.OnDateSetListener dateSetListener)
	{
		DatePickerDialogFragment f = new DatePickerDialogFragment();
		f.mListener = dateSetListener;
	    Bundle args = new Bundle();
	    args.putInt(KEY_BUNDLE_INT_YEAR, year);
	    args.putInt(KEY_BUNDLE_INT_MONTH, month);
	    args.putInt(KEY_BUNDLE_INT_DAY, day);
	    f.setArguments(args);		
		return f;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A dialog re-created by the system has no listener to take the date, so it closes itself.
		if (mListener == null)
		{
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Switches the JVM default locale and the shared resources to US English before the dialog
		// is built, which also changes them for later code in the app.
		Locale.setDefault(Locale.US);
		Configuration config = new Configuration();
		config.locale = Locale.US;
		getResources().updateConfiguration(config, null);
		
		int mYear;
		int mMonth;
		int mDay;
		
		Bundle args = getArguments();
		if ( (args != null) &&
			 (args.containsKey(KEY_BUNDLE_INT_YEAR)) &&
			 (args.containsKey(KEY_BUNDLE_INT_MONTH)) &&
			 (args.containsKey(KEY_BUNDLE_INT_DAY)) )
		{
			mYear	= args.getInt(KEY_BUNDLE_INT_YEAR);
			mMonth	= args.getInt(KEY_BUNDLE_INT_MONTH);
			mDay	= args.getInt(KEY_BUNDLE_INT_DAY);			
		}
		else
		{
			if (mEOBT == null)
			{
				mEOBT	= GregorianCalendar.getInstance();
				mEOBT.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			mYear 		= mEOBT.get(Calendar.YEAR);
			mMonth 		= mEOBT.get(Calendar.MONTH);
			mDay  		= mEOBT.get(Calendar.DAY_OF_MONTH);
		}
		
		Calendar minCalendar = GregorianCalendar.getInstance();
		minCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		Calendar maxCalendar = GregorianCalendar.getInstance();
		maxCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The 90 days are added to the day field, and Calendar carries any overflow into later
		// months and years.
		maxCalendar.add(Calendar.DAY_OF_MONTH, 90);
		
		DatePickerDialog dlg = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, mListener, mYear, mMonth, mDay);
		dlg.getDatePicker().setMinDate(localDay(minCalendar));
		dlg.getDatePicker().setMaxDate(localDay(maxCalendar));
		if (dlg.getWindow() != null)
			dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dlg;
	}

	/** The picker reads its limits in the device's time zone, so the GMT day is given as that day there. */
	private static long localDay(Calendar gmt)
	{
		// Example: at 02:00 GMT on the 5th, a device at UTC-5 is still on the 4th; the GMT fields
		// give day 5, and the new local calendar is local midnight of the 5th, so the picker limit
		// falls on the 5th.
		return new GregorianCalendar(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
	}
}
