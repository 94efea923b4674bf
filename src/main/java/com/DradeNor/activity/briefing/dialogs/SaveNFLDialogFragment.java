/*
 * Asks the user to confirm a save and forwards the answer to an OnActionClickListener supplied
 * through newInstance. The base dialog calls onPostCreateDialog with the message view and builder.
 * The positive button reports onPositiveButtonClick, and the negative button reports
 * onNegativeButtonClick and then dismisses.
 */
package com.DradeNor.activity.briefing.dialogs;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.dialogs.RRSimpleDialog;

public class SaveNFLDialogFragment extends RRSimpleDialog {

    public static final String TAG = SaveNFLDialogFragment.class.getSimpleName();
    /**
     * Set only by newInstance, and both click handlers call it without a null check, so the
     * fragment must be created through newInstance.
     */
    public OnActionClickListener mOnActionClickListener;

    public static SaveNFLDialogFragment newInstance(@NonNull OnActionClickListener onActionClickListener) {
        SaveNFLDialogFragment fragment = new SaveNFLDialogFragment();
        fragment.setOnActionClickListener(onActionClickListener);
        return fragment;
    }

    private void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionClickListener = listener;
    }

    @Override
    public void onPostCreateDialog(@NonNull TextView messageTextView, @NonNull AlertDialog.Builder builder) {
        messageTextView.setText(R.string.dlg_save_nfl_message);

        builder.setTitle(R.string.dlg_save_nfl_title);
        builder.setPositiveButton(R.string.dlg_save_nfl_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the negative button, this handler makes no dismiss call of its own; it
                // only tells the listener.
                mOnActionClickListener.onPositiveButtonClick();
            }
        });
        builder.setNegativeButton(R.string.dlg_save_nfl_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is told before dismiss, and neither happens when the dialog handle
                // is null.
                if (dialog != null) {
                    mOnActionClickListener.onNegativeButtonClick();
                    dismiss();
                }
            }
        });
    }

}
