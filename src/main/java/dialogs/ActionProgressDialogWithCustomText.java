/*
 * Shows a buttonless progress dialog whose text is the title given to newInstance, placed in a
 * custom layout. The title travels in the arguments bundle, while the cancel listener lives only
 * in a field, so a fragment the system recreates keeps its text but has no listener. onResume sets
 * the window width after the dialog is shown.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

/**
 * Displays an action progress dialog with the given text. This dialog does not allow the user to cancel the operation.
 */
public class ActionProgressDialogWithCustomText extends DialogFragment {
    public static final String TAG = ActionProgressDialogWithCustomText.class.getSimpleName();
    public static final String KEY_TITLE = "KEY_TITLE";
    public DialogInterface.OnCancelListener mOnCancelListener;

    public static DialogFragment newInstance(String title) {
        // Delegates with a null listener, so onCancel then only runs the superclass handling.
        return newInstance(title, null);
    }

    public static DialogFragment newInstance(String title, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        ActionProgressDialogWithCustomText fragment = new ActionProgressDialogWithCustomText();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        fragment.setOnCancelListener(onCancelListener);
        return fragment;
    }

    private void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            // The listener receives null instead of the dialog, so it must not rely on its
            // argument.
            mOnCancelListener.onCancel(null);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is non-null only for instances made by newInstance; a directly
        // constructed fragment fails here.
        String title = getArguments().getString(KEY_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // With a null root the layout's own root layout params are not applied; the AlertDialog
        // supplies the container through setView.
        View view = inflater.inflate(R.layout.frg_dlg_in_progress, null);
        TextView message = view.findViewById(R.id.frg_dlg_in_progress_message);
        message.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RRDialogThemeSingleButton);
        builder.setView(view);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                // Runs on every resume, after the dialog is shown, so the progress_dialog_width
                // dimension replaces the default dialog width while the height wraps the content.
                window.setLayout(
                        getResources().getDimensionPixelSize(R.dimen.progress_dialog_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
