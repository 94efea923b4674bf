/*
 * Shows an alert with a fixed title and message and one positive button that only dismisses it.
 * The dialog is cancelable, so a back press also closes it. It extends the platform
 * android.app.DialogFragment, so it must be shown through the platform FragmentManager, not the
 * androidx one.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.DradeNor.R;

public class AccountDetailsPhoneConfirmedDialogFragment extends DialogFragment {
    public static final String TAG = AccountDetailsPhoneConfirmedDialogFragment.class.getSimpleName();

    /**
     * Takes no arguments and sets no arguments bundle, so there is no state to restore when the
     * system recreates it.
     */
    public static DialogFragment newInstance() {
        return new AccountDetailsPhoneConfirmedDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_update_account_details_phone_confirmed_title);
        builder.setMessage(R.string.dlg_update_account_details_phone_confirmed_message);
        builder.setPositiveButton(R.string.dlg_update_account_details_phone_confirmed_positive_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        builder.setCancelable(true);
        return builder.create();
    }
}
