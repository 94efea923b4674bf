/*
 * A dialog fragment that shows a message under the confirm-email title, with a single negative
 * button. newInstance keeps the message and the listener in fields. The message is also written to
 * the instance state and read back in onCreateDialog, so it survives re-creation. Pressing the
 * button calls the listener's negative callback and then dismisses the dialog.
 */
package com.DradeNor.activity.login.confirm.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class ConfirmEmailAutoLoginErrorDialog extends DialogFragment {

    public static final String TAG = ConfirmEmailAutoLoginErrorDialog.class.getSimpleName();

    /**
     * The key under which onSaveInstanceState stores the message.
     */
    private static final String KEY_MESSAGE = "message";

    public String mMessage;

    public OnActionClickListener mActionClickListener;

    /**
     * The listener lives only in a field, so a dialog re-created by the system starts with it
     * null.
     */
    public static DialogFragment newInstance(@NonNull final String message, @NonNull final OnActionClickListener listener) {
        final ConfirmEmailAutoLoginErrorDialog dialog = new ConfirmEmailAutoLoginErrorDialog();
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
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MESSAGE, mMessage);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After re-creation the field starts empty, so the saved message must be read here
            // before the text view is filled.
            mMessage = savedInstanceState.getString(KEY_MESSAGE);
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because AlertDialog hosts the layout through setView, so the root's
        // layout params from the XML are not applied.
        final View dialogLayout = inflater.inflate(R.layout.frg_dlg_cannot_autologin, null);

        final TextView message = dialogLayout.findViewById(R.id.dlg_message);
        message.setText(mMessage);

        dialogLayout.findViewById(R.id.dlg_btn_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The listener runs before dismiss. dismiss is skipped when the fragment has no
                // dialog.
                final Dialog dlg = getDialog();
                if (mActionClickListener != null) {
                    mActionClickListener.onNegativeButtonClick();
                }
                if (dlg != null) {
                    dismiss();
                }
            }
        });

        // Wrapping the context applies the dialog theme to the builder's window.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        builder.setTitle(R.string.dlg_confirm_email_title);
        builder.setView(dialogLayout);
        // Back press or an outside touch closes the dialog without calling the listener, since
        // this class does not override onCancel.
        builder.setCancelable(true);

        return builder.create();
    }
}
