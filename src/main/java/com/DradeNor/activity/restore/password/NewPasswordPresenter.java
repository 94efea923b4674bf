/*
 * Actions the new-password screen asks of its presenter, including event subscription.
 */
package com.DradeNor.activity.restore.password;

public interface NewPasswordPresenter {

    boolean isPasswordValid(String password1);

    void actionResetPassword(String password1, String password2);

    void subscribeOnEvents();

    void unSubscribeFromEvents();
}
