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

/**
 * Shows the validation outcome in a dialog with a single button that only dismisses it.
 */
public class ValidateRouteDialogFragment extends DialogFragment {

    public static final String TAG = ValidateRouteDialogFragment.class.getSimpleName();

    /**
     * Held only in this field, not in arguments; onCreateDialog reads it without a null check, so
     * newInstance must have set it.
     */
    public ApiValidateResponse.Data mValidationResult;

    public static ValidateRouteDialogFragment newInstance(@NonNull ApiValidateResponse.Data validationResult){
        ValidateRouteDialogFragment fragment = new ValidateRouteDialogFragment();
        fragment.setValidationResult(validationResult);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isValid = mValidationResult.isValid();
        String title = getTitle(isValid);
        String message = getMessages(isValid, mValidationResult.getMessages());

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.frg_dlg_validate_route_result, null);
        final TextView messageTextView = contentView.findViewById(R.id.frg_dlg_validate_route_result_message);
        messageTextView.setText(message);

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
        // Touches outside the dialog do not close it; the button is the intended way out.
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
