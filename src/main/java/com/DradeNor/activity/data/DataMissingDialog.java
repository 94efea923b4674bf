/*
 * Dialog fragment telling the user that data is missing. Its custom layout has positive and
 * negative buttons, which forward clicks to an OnActionClickListener and then dismiss the dialog.
 * newInstance is the only way the listener gets set. The dialog itself is an AlertDialog built
 * around the inflated view, with a title taken from resources.
 */
package com.DradeNor.activity.data;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class DataMissingDialog extends DialogFragment {

    public static final String TAG = DataMissingDialog.class.getSimpleName();

    public OnActionClickListener mActionClickListener;

    /**
     * The listener is required; it is not restored when the fragment is recreated, and the buttons
     * then only dismiss the dialog.
     */
    public static DialogFragment newInstance(@NonNull OnActionClickListener listener) {
        DataMissingDialog fragment = new DataMissingDialog();
        fragment.setActionClickListener(listener);
        return fragment;
    }

    private void setActionClickListener(OnActionClickListener actionClickListener) {
        mActionClickListener = actionClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated without a parent because the AlertDialog supplies the container; the fragment
        // must be attached to an activity at this point.
        View view = getActivity().getLayoutInflater().inflate(R.layout.frg_dlg_data_missing, null);

        view.findViewById(R.id.dlg_btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and dismiss is skipped if the fragment holds
                // no dialog at that moment.
                Dialog dlg = DataMissingDialog.this.getDialog();
                if (mActionClickListener != null) {
                    mActionClickListener.onPositiveButtonClick();
                }
                if (dlg != null) {
                    DataMissingDialog.this.dismiss();
                }
            }
        });
        view.findViewById(R.id.dlg_btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the positive button: callback first, then dismiss only if a dialog
                // is present.
                Dialog dlg = DataMissingDialog.this.getDialog();
                if (mActionClickListener != null) {
                    mActionClickListener.onNegativeButtonClick();
                }
                if (dlg != null) {
                    DataMissingDialog.this.dismiss();
                }
            }
        });

        // The ContextThemeWrapper applies the single-button dialog style to the builder and its
        // views.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        alertDialogBuilder.setTitle(R.string.dlg_data_missing_title);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(true);
        return alertDialogBuilder.create();

    }

}
