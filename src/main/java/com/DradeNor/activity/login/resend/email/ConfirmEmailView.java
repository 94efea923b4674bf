/*
 * Callbacks the presenter uses to drive the screen: progress and error feedback, email
 * autocomplete, the check-email dialog whose listener reports back to the presenter, and
 * navigation to login.
 */
package com.DradeNor.activity.login.resend.email;

import com.DradeNor.dialogs.OnActionClickListener;

import java.util.Set;

public interface ConfirmEmailView {

    void onConfirmationInProgress();
    void onConfirmationFinished();
    void onConfirmationError(String message);
    void onNoInternetConnection();
    void onInvalidEmail();

    void initEmailAutoComplete(Set<String> emailList);
    void onShowEnterEmailSection();
    void onShowCheckEmailSection(String email, OnActionClickListener listener);
    void hideConfirmDialog();
    void onOpenLogin();

}
