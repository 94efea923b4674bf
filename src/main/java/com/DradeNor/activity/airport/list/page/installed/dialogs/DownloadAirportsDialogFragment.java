/*
 * Builds a confirmation dialog that summarizes a pending document download: the number of airports
 * and documents, the required size and the free space. newInstance copies its parameters into
 * fields through private setters, and onCreateDialog reads those fields to fill the inflated
 * layout and the buttons. The negative and positive buttons report to an OnActionClickListener,
 * and each call is skipped when that listener is null.
 */
package com.DradeNor.activity.airport.list.page.installed.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class DownloadAirportsDialogFragment extends DialogFragment {

    public static final String TAG = DownloadAirportsDialogFragment.class.getSimpleName();

    public OnActionClickListener mOnActionClickListener;
    public String mTitle;
    /**
     * The positive button's text, chosen by the caller.
     */
    public String mActionLbl;
    public int mAirportCount;
    public int mDocumentCount;
    public String mRequiredSize;
    /**
     * The unit caption, used both after the required size and inside the free-space caption.
     */
    public String mRequiredSizeUnit;
    public String mFreeSpace;

    /**
     * Mind the parameter order: requiredSize and freeSpace come before requiredSizeUnit, so
     * swapping the last three strings shows the wrong values without any error.
     */
    public static DownloadAirportsDialogFragment newInstance(@NonNull OnActionClickListener onActionClickListener,
                                                             @NonNull String title,
                                                             @NonNull String actionLbl,
                                                             @IntRange(from = 0, to = Integer.MAX_VALUE) int airportCount,
                                                             @IntRange(from = 0, to = Integer.MAX_VALUE) int documentCount,
                                                             @NonNull String requiredSize,
                                                             @NonNull String freeSpace,
                                                             @NonNull String requiredSizeUnit) {

        DownloadAirportsDialogFragment dialogFragment = new DownloadAirportsDialogFragment();

        dialogFragment.setOnActionClickListener(onActionClickListener);
        dialogFragment.setTitle(title);
        dialogFragment.setAirportCount(airportCount);
        dialogFragment.setActionLbl(actionLbl);
        dialogFragment.setDocumentCount(documentCount);
        dialogFragment.setRequiredSize(requiredSize);
        dialogFragment.setFreeSpace(freeSpace);
        dialogFragment.setRequiredSizeUnit(requiredSizeUnit);

        return dialogFragment;
    }

    private void setActionLbl(String actionLbl) {
        mActionLbl = actionLbl;
    }

    private void setAirportCount(int airportCount) {
        mAirportCount = airportCount;
    }

    private void setDocumentCount(int documentCount) {
        mDocumentCount = documentCount;
    }

    private void setFreeSpace(String freeSpace) {
        mFreeSpace = freeSpace;
    }

    private void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    private void setRequiredSize(String requiredSize) {
        mRequiredSize = requiredSize;
    }

    private void setRequiredSizeUnit(String requiredSizeUnit) {
        mRequiredSizeUnit = requiredSizeUnit;
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View rootView = layoutInflater.inflate(R.layout.frg_dlg_download_airports, null);

        TextView txtAirportsCount = rootView.findViewById(R.id.frg_dlg_download_airports_count);
        // The counts are shown as plain numbers, and the label next to each one is chosen
        // separately by quantity.
        txtAirportsCount.setText(String.valueOf(mAirportCount));
        TextView txtAirportsLbl = rootView.findViewById(R.id.frg_dlg_download_airports_lbl);
        // getQuantityString picks the plural form from the count; for English, 1 gives the
        // singular label and 0 or 5 give the plural one.
        txtAirportsLbl.setText(getResources().getQuantityString(R.plurals.plural_airports_label, mAirportCount));

        TextView txtDocumentCount = rootView.findViewById(R.id.frg_dlg_download_airports_document_count);
        txtDocumentCount.setText(String.valueOf(mDocumentCount));
        TextView txtDocumentsLbl = rootView.findViewById(R.id.frg_dlg_download_airports_documents_lbl);
        txtDocumentsLbl.setText(getResources().getQuantityString(R.plurals.plural_documents_label, mDocumentCount));

        TextView txtRequiredSize = rootView.findViewById(R.id.frg_dlg_download_airports_required_size);
        // Sizes arrive already formatted as strings, so no unit conversion happens here.
        txtRequiredSize.setText(mRequiredSize);
        TextView txtRequiredSizeLbl = rootView.findViewById(R.id.frg_dlg_download_airports_required_lbl);
        txtRequiredSizeLbl.setText(mRequiredSizeUnit);

        TextView txtFreeSpace = rootView.findViewById(R.id.frg_dlg_download_airports_free_space);
        txtFreeSpace.setText(mFreeSpace);
        TextView txtFreeSpaceLbl = rootView.findViewById(R.id.frg_dlg_download_airports_free_space_lbl);
        // The free-space caption is formatted with the required-size unit, so both figures read in
        // that one unit.
        txtFreeSpaceLbl.setText(getString(R.string.dlg_refresh_installed_airports_free_space_msg,
                mRequiredSizeUnit));

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                R.style.RRDialogTheme));
        builder.setTitle(mTitle);
        builder.setView(rootView);
        builder.setCancelable(true);
        // Cancel tells the listener first and then dismisses; both steps are skipped when the
        // dialog passed in is null.
        builder.setNegativeButton(R.string.dlg_refresh_installed_airports_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onNegativeButtonClick();
                    }
                    dialog.dismiss();
                }

            }
        });

        // Only notifies the listener; AlertDialog closes itself after a button click, so no
        // dismiss call is needed.
        builder.setPositiveButton(mActionLbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onPositiveButtonClick();
                }
            }
        });

        // setCancelable(true) lets back or an outside tap close the dialog without calling either
        // listener method.
        return builder.create();
    }
}
