/*
 * View contract for route validation: show or hide a progress dialog with a message, and show the
 * validation result data in a dialog.
 */
package com.DradeNor.activity.quickfile.root.route.validate;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;

public interface ValidateRouteView {
    void hideValidateRouteInProgressDialog();

    void showValidateRouteInProgressDialog(@NonNull String message);

    void showValidateRouteResultDialog(@NonNull ApiValidateResponse.Data validationResult);
}
