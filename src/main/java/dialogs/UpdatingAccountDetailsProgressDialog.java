/*
 * Supplies an indeterminate progress dialog showing the updating-account-details message, hosted
 * by a platform android.app.DialogFragment. Back press and outside touches cannot dismiss it, so
 * whoever shows it must dismiss it, and newInstance builds a fresh fragment on each call.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.DradeNor.R;

public class UpdatingAccountDetailsProgressDialog extends DialogFragment {

    public static final String TAG = UpdatingAccountDetailsProgressDialog.class.getSimpleName();

    public static DialogFragment newInstance() {
        return new UpdatingAccountDetailsProgressDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.ProgressTheme);
        progressDialog.setMessage(getString(R.string.dlg_updating_account_details_in_progress_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the themed progress content visible.
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return progressDialog;
    }
}
