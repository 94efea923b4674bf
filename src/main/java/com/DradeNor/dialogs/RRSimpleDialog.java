/*
 * Builds a cancelable message dialog. The layout from getLayout() is inflated and its message
 * TextView is found by id, then that view and an AlertDialog builder themed with RRDialogTheme go
 * to the subclass hook before create().
 */
package com.DradeNor.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public abstract class RRSimpleDialog extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        View rootView = getActivity().getLayoutInflater().inflate(getLayout(), null);
        TextView tvMessage = rootView.findViewById(R.id.dlg_simple_text);


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(),R.style.RRDialogTheme));
        builder.setView(rootView);
        builder.setCancelable(true);
        onPostCreateDialog(tvMessage, builder);
        return builder.create();
    }

    /**
     * Subclasses may swap the layout, but it must still hold a view with id dlg_simple_text, since
     * that lookup feeds onPostCreateDialog.
     */
    @LayoutRes
    public int getLayout() {
        return R.layout.frg_dlg_simple_message;
    }

    public abstract void onPostCreateDialog(@NonNull TextView message, @NonNull AlertDialog.Builder builder);
}
