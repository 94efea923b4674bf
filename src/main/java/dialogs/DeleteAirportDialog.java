/*
 * Asks the user to confirm deleting one named airport and reports the answer to an
 * OnActionClickListener once per dialog. mActionReported separates button taps from other
 * dismissals, such as a back press, which onDismiss turns into a negative report. The airport name
 * and listener are held only in fields, so a fragment the system recreates has a null name and no
 * listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class DeleteAirportDialog extends AppCompatDialogFragment {
    public static final String TAG = DeleteAirportDialog.class.getSimpleName();
    public OnActionClickListener mOnActionClickListener;
    public String mAirportName;
    private boolean mActionReported;

    public static DeleteAirportDialog newInstance(final String airportName, final OnActionClickListener onActionClickListener) {
        DeleteAirportDialog dialog = new DeleteAirportDialog();
        dialog.setOnActionClickListener(onActionClickListener);
        dialog.setAirportName(airportName);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset for each dialog built, so a recreated dialog starts with no answer reported.
        mActionReported = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder
                .setTitle(R.string.dlg_deleting_airport_title)
                .setMessage(getString(R.string.dlg_deleting_airport_message, mAirportName))
                .setPositiveButton(getString(R.string.dlg_deleting_airport_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the listener runs; the AlertDialog dismisses itself after
                        // this click, and onDismiss must then see true so it does not also report
                        // a negative.
                        mActionReported = true;
                        if (mOnActionClickListener != null) {
                            mOnActionClickListener.onPositiveButtonClick();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dlg_deleting_airport_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOnActionClickListener != null) {
                            mOnActionClickListener.onNegativeButtonClick();
                        }
                        // Must be set before dismiss(), which leads to onDismiss; otherwise the
                        // negative would be reported twice.
                        mActionReported = true;
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Reports onNegativeButtonClick on a dismissal that no button has already reported, such as a
     * back press, before the fragment's own dismissal handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mActionReported && mOnActionClickListener != null) {
            mOnActionClickListener.onNegativeButtonClick();
        }
        super.onDismiss(dialog);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    public void setAirportName(String airportName) {
        mAirportName = airportName;
    }
}
