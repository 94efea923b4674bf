/*
 * Shows a route validation result as an alert dialog whose single button dismisses it. newInstance
 * keeps the result in a field and also stores its validity flag and message array in the arguments
 * bundle. onCreateDialog uses the field when it is set and reads the bundle otherwise, which is
 * the case after the system recreates the fragment. The title is chosen from the validity flag,
 * and the body comes from getMessages, which joins the messages line by line or falls back to a
 * default text for a valid route that has none.
 */
package com.DradeNor.activity.quickfile.root.route.validate.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;

public class ValidateRouteDialogFragment extends DialogFragment {

    public static final String TAG = ValidateRouteDialogFragment.class.getSimpleName();

    private static final String ARG_IS_VALID = "arg_is_valid";
    private static final String ARG_MESSAGES = "arg_messages";

    /**
     * Set by newInstance; its validity and messages are also kept in arguments, which onCreateDialog
     * reads when this field is null after recreation.
     */
    public ApiValidateResponse.Data mValidationResult;

    /**
     * Both storage paths are filled here. The field is lost on recreation because the framework
     * rebuilds fragments with the no-argument constructor, while the arguments bundle is restored.
     */
    public static ValidateRouteDialogFragment newInstance(@NonNull ApiValidateResponse.Data validationResult){
        ValidateRouteDialogFragment fragment = new ValidateRouteDialogFragment();
        fragment.setValidationResult(validationResult);
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_VALID, validationResult.isValid());
        args.putStringArray(ARG_MESSAGES, validationResult.getMessages());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isValid;
        String[] validationMessages;
        if (mValidationResult != null) {
            isValid = mValidationResult.isValid();
            validationMessages = mValidationResult.getMessages();
        } else {
            // Arguments exist when the fragment came from newInstance; the message array read back
            // is null if it was null when it was stored.
            Bundle args = getArguments();
            isValid = args.getBoolean(ARG_IS_VALID);
            validationMessages = args.getStringArray(ARG_MESSAGES);
        }
        String title = getTitle(isValid);
        String message = getMessages(isValid, validationMessages);

        // The parent is null because the alert dialog hosts the view, so no container is attached
        // when the layout is inflated.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.frg_dlg_validate_route_result, null);
        final TextView messageTextView = contentView.findViewById(R.id.frg_dlg_validate_route_result_message);
        messageTextView.setText(message);

        // Wrapping the context applies the single-button dialog theme to the built alert.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogThemeSingleButton));
        builder.setTitle(title);
        builder.setView(contentView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.frg_dlg_validate_route_result_negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @NonNull
    private String getTitle(boolean isValid) {
        return getString(isValid ? R.string.frg_dlg_validate_route_result_title_valid : R.string.frg_dlg_validate_route_result_title_not_valid);
    }

    @NonNull
    private String getMessages(boolean isValid, String[] validationMessages) {
        String result = "";
        if (validationMessages == null){
            return result;
        }

        if (isValid && validationMessages.length == 0){//show default message for a valid route without messages
            result = getString(R.string.frg_dlg_validate_route_result_message_valid);
            return result;
        }

        StringBuilder resultBuilder = new StringBuilder();
        int len = validationMessages.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                resultBuilder.append(validationMessages[i]);
                // The separator goes only between entries, so the text has no trailing newline.
                if (i < (len - 1)) {
                    resultBuilder.append("\n");
                }
            }
        }
        result = resultBuilder.toString();
        return result;
    }

    private void setValidationResult(ApiValidateResponse.Data validationResult) {
        mValidationResult = validationResult;
    }
}
