/*
 * Extends the email-confirmation presenter contract with a call that submits a typed email.
 */
package com.DradeNor.activity.login.resend.email;

import com.DradeNor.activity.login.confirm.EmailConfirmationPresenter;

public interface ConfirmEmailPresenter extends EmailConfirmationPresenter {

    void actionEnterEmail(String email);


}
