/*
 * Screen callbacks the depart presenter drives for button visibility, the depart dialog and
 * offline presses.
 */
package com.DradeNor.features.depart;

import androidx.annotation.NonNull;

public interface DepartButtonView {

    void onHideDepartButton();

    void onShowDepartButton();

    void onShowDepartDialog(@NonNull final String mPlanId);

    void onNoInternetConnection();
}
