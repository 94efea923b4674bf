/*
 * A dialog fragment that reports an email confirmation error. It shows an HTML-formatted message
 * from string resources, with positive and negative buttons. Each button dismisses first and then
 * calls the listener, and only when the fragment still holds a dialog. No instance state is saved,
 * because the text always comes from resources.
 */
package com.DradeNor.activity.login.confirm.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

public class ConfirmEmailErrorDialog extends DialogFragment {

    public static final String TAG = ConfirmEmailErrorDialog.class.getSimpleName();

    public OnActionClickListener mOnActionClickListener;

    /**
     * The listener is kept only in a field. It is not restored when the dialog is re-created, so
     * both click handlers skip it when it is null.
     */
    public static DialogFragment newInstance(@NonNull final OnActionClickListener listener) {
        final ConfirmEmailErrorDialog dialogFragment = new ConfirmEmailErrorDialog();
        dialogFragment.setOnActionClickListener(listener);
        return dialogFragment;
    }

    private void setOnActionClickListener(final OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.frg_dlg_confirm_email_error, null);

        dialogLayout.findViewById(R.id.dlg_btn_positive).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // When getDialog is null, nothing happens and the listener is not called.
                if (getDialog() != null) {
                    // dismiss runs before the callback, so the dialog is already closing when the
                    // listener reacts.
                    dismiss();
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onPositiveButtonClick();
                    }
                }
            }
        });

        dialogLayout.findViewById(R.id.dlg_btn_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Same guard and order as the positive button, with the negative callback.
                if (getDialog() != null) {
                    dismiss();
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onNegativeButtonClick();
                    }
                }
            }
        });

        final TextView message = dialogLayout.findViewById(R.id.dlg_message);
        // The string resource is parsed as HTML, so its markup shows as styled text rather than
        // raw tags.
        message.setText(Html.fromHtml(getContext().getString(R.string.dlg_email_confirmation_error_message)));

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        builder.setTitle(R.string.dlg_confirm_email_title);
        builder.setView(dialogLayout);
        // A cancel closes the dialog without calling the listener, since this class does not
        // override onCancel.
        builder.setCancelable(true);

        return builder.create();
    }
}
