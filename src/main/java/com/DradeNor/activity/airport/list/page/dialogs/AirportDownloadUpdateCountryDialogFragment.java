/*
 * A dialog that asks how to refresh a country's airports: update, or download all. newInstance
 * stores the option listener and country in fields, and onCreateDialog inflates the layout,
 * attaches one click listener to both option rows and builds an AlertDialog with a negative
 * button. Tapping a row reports the matching DownloadingOptions constant to the listener and then
 * dismisses the dialog; the negative button only closes the dialog and reports nothing.
 */
package com.DradeNor.activity.airport.list.page.dialogs;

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
import com.DradeNor.activity.airport.list.page.DownloadingOptions;
import com.DradeNor.database.model.airports.Country;

public class AirportDownloadUpdateCountryDialogFragment extends DialogFragment {

    public static final String TAG = AirportDownloadUpdateCountryDialogFragment.class.getSimpleName();
    public Country mCountry;

    public OnOptionClickListener mOptionClickListener;
    /**
     * Shared by both option rows and dispatched on the view id. If no listener is set, a tap does
     * nothing and the dialog stays open, because dismiss is reached only inside the null check.
     */
    public final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionClickListener != null) {
                switch (v.getId()) {
                    case R.id.frg_dlg_item_update_country:
                        mOptionClickListener.onClick(DownloadingOptions.OPTION_ID_UPDATE);
                        break;
                    case R.id.frg_dlg_item_download_country:
                        mOptionClickListener.onClick(DownloadingOptions.OPTION_ID_DOWNLOAD_ALL);
                        break;
                }
                // Reached for any tapped view carrying this listener, even one whose id matches
                // neither case.
                dismiss();
            }
        }
    };

    /**
     * Both fields are set through the private setters before the fragment is returned; this is the
     * only place they are assigned.
     */
    public static AirportDownloadUpdateCountryDialogFragment newInstance(
            @NonNull OnOptionClickListener clickListener, @NonNull Country country) {

        final AirportDownloadUpdateCountryDialogFragment fragment = new AirportDownloadUpdateCountryDialogFragment();
        fragment.setOptionClickListener(clickListener);
        fragment.setCountry(country);
        return fragment;
    }

    private void setCountry(Country country) {
        mCountry = country;
    }

    private void setOptionClickListener(OnOptionClickListener optionClickListener) {
        mOptionClickListener = optionClickListener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout must contain both option ids, because the setOnClickListener calls below
        // throw a NullPointerException if findViewById returns null.
        View dialogView = inflater.inflate(R.layout.frg_dlg_airport_downlad_update_coutry, null);

        final View updateCountryView = dialogView.findViewById(R.id.frg_dlg_item_update_country);
        final View downloadCountryView = dialogView.findViewById(R.id.frg_dlg_item_download_country);

        updateCountryView.setOnClickListener(onClickListener);
        downloadCountryView.setOnClickListener(onClickListener);

        // Wrapping the context applies the RRDialogThemeSingleButton style to the built dialog.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        dialogBuilder.setTitle(R.string.dlg_airport_download_update_country_title);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton(R.string.dlg_airport_download_update_country_negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        return dialogBuilder.create();
    }

    /**
     * Receives DownloadingOptions.OPTION_ID_UPDATE or OPTION_ID_DOWNLOAD_ALL.
     */
    public interface OnOptionClickListener {
        void onClick(int option);
    }
}
