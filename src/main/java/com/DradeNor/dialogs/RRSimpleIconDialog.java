/*
 * Builds a cancelable message dialog with a status icon. It inflates getLayout(), finds the
 * message TextView and icon ImageView by id, and builds an AlertDialog themed with RRDialogTheme.
 * The subclass fills in text, icon and buttons through onPostCreateDialog before create() builds
 * the dialog.
 */
package com.DradeNor.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public abstract class RRSimpleIconDialog extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        View rootView = getActivity().getLayoutInflater().inflate(getLayout(), null);
        TextView tvMessage = rootView.findViewById(R.id.dlg_simple_text);
        ImageView statusIcon = rootView.findViewById(R.id.dlg_simple_icon);


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogTheme));
        builder.setView(rootView);
        builder.setCancelable(true);
        onPostCreateDialog(tvMessage, statusIcon, builder);
        return builder.create();
    }

    /**
     * A replacement layout must keep the ids dlg_simple_text and dlg_simple_icon, as both are
     * looked up unconditionally.
     */
    @LayoutRes
    public int getLayout() {
        return R.layout.frg_dlg_simple_message_with_icon;
    }

    public abstract void onPostCreateDialog(@NonNull TextView message, @NonNull ImageView statusIcon, @NonNull AlertDialog.Builder builder);
}
