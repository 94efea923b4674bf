/*
 * Shows a success dialog with a success icon by filling in the views and builder that the base
 * icon dialog passes to onPostCreateDialog. It shares its title and button strings with
 * ErrorNFLDialogFragment, and its single button does nothing except close the fragment.
 */
package com.DradeNor.activity.briefing.dialogs;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.DradeNor.R;
import com.DradeNor.dialogs.RRSimpleIconDialog;

public class SavedNFLDialogFragment extends RRSimpleIconDialog {

    public static final String TAG = SavedNFLDialogFragment.class.getSimpleName();

    public static SavedNFLDialogFragment newInstance() {
        return new SavedNFLDialogFragment();
    }

    @Override
    public void onPostCreateDialog(@NonNull TextView messageTextView, @NonNull ImageView messageImageView, @NonNull AlertDialog.Builder builder) {
        messageTextView.setText(R.string.dlg_saved_nfl_message);
        // The drawable is fetched from resources each time the dialog is built.
        messageImageView.setImageDrawable(getResources().getDrawable(R.drawable._ic_success));

        builder.setTitle(R.string.dlg_saved_nfl_title);
        builder.setPositiveButton(R.string.dlg_saved_nfl_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses only when the click carries a non-null dialog handle.
                if (dialog != null) {
                    dismiss();
                }
            }
        });
    }

}
