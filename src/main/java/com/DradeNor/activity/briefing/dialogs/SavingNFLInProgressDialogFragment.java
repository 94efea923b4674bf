/*
 * Shows a progress dialog while saving and reports cancellation to one OnCancelListener given to
 * newInstance. The listener is reached two ways: the framework's cancel path through onCancel, and
 * the negative button, which calls the listener and then dismisses. In both paths the listener
 * receives null instead of the dialog, so it cannot rely on its argument.
 */
package com.DradeNor.activity.briefing.dialogs;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.DradeNor.R;
import com.DradeNor.dialogs.RRProgressDialog;

public class SavingNFLInProgressDialogFragment extends RRProgressDialog {

    public static final String TAG = SavingNFLInProgressDialogFragment.class.getSimpleName();
    /**
     * Set by newInstance and checked for null on both cancel paths.
     */
    public DialogInterface.OnCancelListener mOnCancelListener;

    public static SavingNFLInProgressDialogFragment newInstance(@NonNull DialogInterface.OnCancelListener cancelListener) {
        SavingNFLInProgressDialogFragment fragment = new SavingNFLInProgressDialogFragment();
        fragment.setOnDismissListener(cancelListener);
        return fragment;
    }

    /**
     * Stores the cancel listener that onCancel and the negative button both call.
     */
    private void setOnDismissListener(DialogInterface.OnCancelListener cancelListener) {
        mOnCancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The superclass handling runs first, and then the listener is told.
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(null);
        }
    }

    @Override
    public void onPostCreateDialog(@NonNull TextView messageTextView, @NonNull ProgressBar progressBar, @NonNull AlertDialog.Builder builder) {
        messageTextView.setText(getString(R.string.dlg_saving_nfl_message));

        builder.setTitle(getString(R.string.dlg_saving_nfl_title));
        builder.setNegativeButton(getString(R.string.dlg_saving_nfl_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    if (mOnCancelListener != null) {
                        mOnCancelListener.onCancel(null);
                        // The listener runs before the fragment is dismissed.
                        dismiss();
                    }
                }
            }
        });
    }

}
