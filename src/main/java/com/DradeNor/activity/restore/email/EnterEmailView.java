/*
 * Callbacks the presenter uses to drive the email screen: autocomplete setup, section switching,
 * input and network errors, and the progress dialog.
 */
package com.DradeNor.activity.restore.email;

import java.util.Set;

public interface EnterEmailView {
    void initEmailAutoComplete(final Set<String> emails);

    void onShowEnterEmailSection();

    void onShowCheckEmailSection(final String email);

    void onResetPasswordError(final String email);

    void onResetPasswordInvalidEmail();

    void onResetPasswordNoInternet();

    void onResetPasswordInProgress();

    void onResetPasswordFinished();
}
