/*
 * Actions the email view forwards to its presenter, plus event subscription control.
 */
package com.DradeNor.activity.restore.email;

public interface EnterEmailPresenter {
    void actionEnterEmail(final String email);

    void subscribeOnEvents();

    void unSubscribeFromEvents();
}
