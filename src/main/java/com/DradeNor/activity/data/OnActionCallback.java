/*
 * Callback for a two-choice prompt; the presenter acts on primary only.
 */
package com.DradeNor.activity.data;

public interface OnActionCallback {

    void onPrimaryActionClicked();

    void onSecondaryActionClicked();

}
