/*
 * Asks the user to confirm deleting a number of airports and reports the choice to an
 * OnActionClickListener. A tap on either button sets mActionHandled, so onDismiss reports a
 * negative only for dismissals without a tap, such as a back press. The count and listener live
 * only in fields, so after the system recreates the fragment the count is zero and no listener is
 * set.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class DeleteAirportsDialog extends AppCompatDialogFragment {
    public static final String TAG = DeleteAirportsDialog.class.getSimpleName();
    public OnActionClickListener mOnActionClickListener;
    public int mAirportCount;
    /**
     * Starts false and is only ever set to true, so after a tap it stays true for the life of this
     * fragment instance.
     */
    private boolean mActionHandled;

    public static DeleteAirportsDialog newInstance(final int airportsCount, final OnActionClickListener onActionClickListener) {
        DeleteAirportsDialog dialog = new DeleteAirportsDialog();
        dialog.setOnActionClickListener(onActionClickListener);
        dialog.setAirportCount(airportsCount);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String airports = getString(R.string.dlg_deleting_airports);
        Resources res = getResources();
        // The count both selects the plural form and fills its format argument. In English, 1
        // picks the one form and 3 the other form, each showing its number after the base text and
        // a space.
        airports += " " + res.getQuantityString(R.plurals.plural_airports, mAirportCount, mAirportCount);

        return builder
                .setMessage(airports)
                .setPositiveButton(getString(R.string.dlg_deleting_n_airports_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the listener runs, since the AlertDialog then dismisses
                        // itself and onDismiss must not add a negative report.
                        mActionHandled = true;
                        if (mOnActionClickListener != null) {
                            mOnActionClickListener.onPositiveButtonClick();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dlg_deleting_n_airports_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActionHandled = true;
                        if (mOnActionClickListener != null) {
                            mOnActionClickListener.onNegativeButtonClick();
                        }
                        // mActionHandled is already true here, so this dismissal adds no second
                        // report.
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * A dismissal with no button tap reports onNegativeButtonClick before the superclass runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mActionHandled && mOnActionClickListener != null) {
            mOnActionClickListener.onNegativeButtonClick();
        }
        super.onDismiss(dialog);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    public void setAirportCount(int airportsCount) {
        mAirportCount = airportsCount;
    }
}
