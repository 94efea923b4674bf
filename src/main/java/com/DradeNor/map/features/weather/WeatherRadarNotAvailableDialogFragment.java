/*
 * Builds a cancelable alert dialog from a custom layout that holds a message and two buttons, and
 * forwards each button press to an OnActionClickListener. newInstance stores the listener on a new
 * fragment. onCreateDialog then inflates the view, wires the buttons, fills in the message text
 * and wraps the view in an AlertDialog built with a themed context. Each button dismisses the
 * dialog first and only then calls the listener, so listener code runs after the dialog has
 * started closing.
 */
package com.DradeNor.map.features.weather;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class WeatherRadarNotAvailableDialogFragment extends DialogFragment {
    public static final String TAG = WeatherRadarNotAvailableDialogFragment.class.getSimpleName();
    public OnActionClickListener mOnActionClickListener;

    /**
     * The listener is required. It is not kept when the fragment is recreated, so both buttons
     * call it only while it is set.
     */
    public static DialogFragment newInstance(@NonNull OnActionClickListener onActionClickListener) {
        final WeatherRadarNotAvailableDialogFragment dialog = new WeatherRadarNotAvailableDialogFragment();
        dialog.setOnActionClickListener(onActionClickListener);
        return dialog;
    }

    private void setOnActionClickListener(final OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the dialog, not a container, hosts the view, so
        // layout params on the layout's root element are ignored.
        final View v = getActivity().getLayoutInflater().inflate(R.layout.frg_dlg_weather_radar_not_availlable, null);
        TextView message;

        v.findViewById(R.id.dlg_btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the fragment still has a dialog; a click arriving without one
                // does nothing.
                if (getDialog() != null) {
                    dismiss();
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onPositiveButtonClick();
                    }
                }
            }
        });

        v.findViewById(R.id.dlg_btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDialog() != null) {
                    dismiss();
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onNegativeButtonClick();
                    }
                }
            }
        });

        message = (TextView) v.findViewById(R.id.dlg_message);
        message.setText(getString(R.string.dlg_weather_radar_not_available_text));

        // The wrapped context makes the builder use the RRDialogThemeSingleButton style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        builder.setTitle(R.string.dlg_weather_radar_not_available_title);
        builder.setView(v);
        // Back press or a tap outside closes the dialog without calling either listener method.
        builder.setCancelable(true);

        final Dialog dialog = builder.create();

        return dialog;
    }
}
