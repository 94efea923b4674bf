/*
 * A dialog fragment that asks the user to confirm an email. It shows a message with positive and
 * negative buttons; each button reports to an OnActionClickListener and then dismisses. The
 * message is saved under KEY_BUNDLE_MESSAGE in onSaveInstanceState and restored in onCreate,
 * before onCreateDialog reads it. A back press reaches the negative callback through onCancel, so
 * backing out acts like the negative button. The listener lives only in a field, so after
 * re-creation it is null and the buttons only dismiss.
 */
package com.DradeNor.activity.login.confirm.dialogs;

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
import com.DradeNor.dialogs.OnActionClickListener;

public class ConfirmEmailDialog extends DialogFragment {

    public static final String TAG = ConfirmEmailDialog.class.getSimpleName();
    /**
     * Built from TAG, which gives "ConfirmEmailDialog.Message".
     */
    public static final String KEY_BUNDLE_MESSAGE = TAG + ".Message";

    public String mMessage;

    public OnActionClickListener mActionClickListener;

    public static DialogFragment newInstance(@NonNull final String message, @NonNull final OnActionClickListener listener) {
        final ConfirmEmailDialog dialog = new ConfirmEmailDialog();
        dialog.setMessage(message);
        dialog.setActionClickListener(listener);
        return dialog;
    }

    private void setActionClickListener(final OnActionClickListener actionClickListener) {
        mActionClickListener = actionClickListener;
    }

    private void setMessage(final String message) {
        mMessage = message;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // onCreate runs before onCreateDialog, so the restored text is in place when the text
            // view is filled.
            mMessage = savedInstanceState.getString(KEY_BUNDLE_MESSAGE);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.frg_dlg_confirm_email, null);

        final TextView message = dialogLayout.findViewById(R.id.dlg_message);
        message.setText(mMessage);

        dialogLayout.findViewById(R.id.dlg_btn_positive).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The listener is called first. dismiss runs only if the fragment still holds a
                // dialog.
                final Dialog dlg = getDialog();
                if (mActionClickListener != null) {
                    mActionClickListener.onPositiveButtonClick();
                }
                if (dlg != null) {
                    dismiss();
                }
            }
        });
        dialogLayout.findViewById(R.id.dlg_btn_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Same order as the positive button: notify first, then dismiss if a dialog
                // exists.
                final Dialog dlg = getDialog();
                if (mActionClickListener != null) {
                    mActionClickListener.onNegativeButtonClick();
                }
                if (dlg != null) {
                    dismiss();
                }
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        builder.setTitle(R.string.dlg_confirm_email_title);
        builder.setView(dialogLayout);
        builder.setCancelable(true);

        final Dialog dialog = builder.create();
        // Outside touches do not close it, but back press still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        if (mActionClickListener != null) {
            mActionClickListener.onNegativeButtonClick();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the current message, including one restored earlier, so it survives further
        // re-creations.
        outState.putString(KEY_BUNDLE_MESSAGE, mMessage);
        super.onSaveInstanceState(outState);
    }
}
