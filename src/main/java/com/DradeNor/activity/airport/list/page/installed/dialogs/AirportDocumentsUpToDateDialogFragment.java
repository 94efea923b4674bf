/*
 * Builds a simple, cancelable alert saying the airport documents are already up to date. It takes
 * no arguments, and its single button only closes it.
 */
package com.DradeNor.activity.airport.list.page.installed.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public class AirportDocumentsUpToDateDialogFragment extends DialogFragment {

    public static final String TAG = AirportDocumentsUpToDateDialogFragment.class.getSimpleName();

    public static AirportDocumentsUpToDateDialogFragment newInstance() {
        return new AirportDocumentsUpToDateDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getActivity is dereferenced directly, so this expects the fragment to be attached, as it
        // is while the dialog is being created.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated without a parent because AlertDialog puts the view into its own container
        // through setView.
        @SuppressLint("InflateParams")
        View rootView = layoutInflater.inflate(R.layout.frg_dlg_airport_documents_up_to_date, null);

        // The single-button dialog theme is applied through a ContextThemeWrapper around the
        // fragment's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                R.style.RRDialogThemeSingleButton));
        builder.setTitle(R.string.dlg_airport_documents_up_to_date_title);
        builder.setView(rootView);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dlg_airport_documents_up_to_date_positive_btn,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Guards against a null dialog before dismissing; the button needs no other
                // action.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        return builder.create();
    }
}
