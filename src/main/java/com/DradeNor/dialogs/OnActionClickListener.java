/*
 * Callback pair for reacting to a positive or a negative button press.
 */
package com.DradeNor.dialogs;

public interface OnActionClickListener {
    void onPositiveButtonClick();
    void onNegativeButtonClick();
}
