/*
 * Builds a progress dialog the user cannot dismiss. It inflates the layout from getLayout() and
 * finds the message text and progress bar by id. It wraps them in an AlertDialog themed with
 * RRDialogTheme, and the subclass configures them through onPostCreateDialog before the dialog is
 * created.
 */
package com.DradeNor.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public abstract class RRProgressDialog extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        View rootView = getActivity().getLayoutInflater().inflate(getLayout(), null);
        TextView tvMessage = rootView.findViewById(R.id.dlg_simple_text);
        ProgressBar progressBar = rootView.findViewById(R.id.dlg_progress_bar);


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogTheme));
        builder.setView(rootView);
        builder.setCancelable(false);
        // Runs before create() so that titles, buttons or text the subclass sets on the builder
        // and views end up in the built dialog.
        onPostCreateDialog(tvMessage, progressBar, builder);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @LayoutRes
    public int getLayout() {
        return R.layout.frg_dlg_progress;
    }

    public abstract void onPostCreateDialog(@NonNull TextView message, @NonNull ProgressBar progressBar, @NonNull AlertDialog.Builder builder);
}
