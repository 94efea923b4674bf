/*
 * Callbacks the presenter uses to switch the screen between form and result, show progress and
 * report validation errors.
 */
package com.DradeNor.activity.restore.password;

public interface NewPasswordView {
    void onShowNewPasswordSection(String email);

    void onShowStatusSection(boolean isSuccess);

    void onResetPasswordInProgress();

    void onResetPasswordNoInternet();

    void onResetPasswordFinished();

    void onCheckPasswordLength(boolean isLengthValid);

    void onPasswordsAreDifferent();
}
