/*
 * Shows a titled progress dialog with a single cancel button, whose message text can be changed
 * while it is open. Both the cancel button and a cancel of the dialog reach mOnCancelListener.
 * That listener is held only in a field, so it is absent after the system recreates the fragment,
 * while the title survives in the arguments bundle.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public class AirportFetchingDialog extends DialogFragment {
    public static final String TAG = AirportFetchingDialog.class.getSimpleName();
    public static final String KEY_TITLE = "KEY_TITLE";
    public TextView mMessage;
    public DialogInterface.OnCancelListener mOnCancelListener;

    public static DialogFragment newInstance(String title, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        DialogFragment fragment = new AirportFetchingDialog();
        fragment.setArguments(args);
        ((AirportFetchingDialog) fragment).setOnCancelListener(onCancelListener);
        return fragment;
    }

    private void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(null);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is non-null only for instances made by newInstance.
        String title = getArguments().getString(KEY_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.frg_dlg_airports_progress, null);
        mMessage = view.findViewById(R.id.frg_dlg_airports_progress_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        builder.setView(view);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel_label_upp, new DialogInterface.OnClickListener() {
            // dismiss() does not trigger onCancel, so the button calls the listener itself and
            // passes the dialog; the onCancel path passes null instead, so the listener can
            // receive either.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(dialog);
                }
            }
        });
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Must be called after onCreateDialog has set mMessage, otherwise mMessage is null, and from
     * the main thread because it changes a view.
     */
    public void updateMessage(final String message) {
        mMessage.setText(message);
    }
}
