/*
 * Validates the new password, queues a background reset job carrying the email, token and
 * password, and turns that job's status events into view updates. The form is shown as soon as the
 * presenter is constructed. Events arrive only between subscribeOnEvents and
 * unSubscribeFromEvents.
 */
package com.DradeNor.activity.restore.password;

import lorrevio.App;

import android.os.Handler;
import android.text.TextUtils;

import apinew.jobs.NewPasswordJob;

import com.DradeNor.activity.restore.PasswordValidator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;

public class NewPasswordPresenterImpl implements NewPasswordPresenter {

    public final NewPasswordView mView;
    /**
     * Created on the thread that builds the presenter, which is the fragment's main thread.
     * onEvent posts through it because EventBus subscribers run on the posting thread by default,
     * and views must be updated on the main thread.
     */
    public final Handler mUIHandler = new Handler();

    public final String mEmail;
    public final String mToken;

    public NewPasswordPresenterImpl(NewPasswordView view, String email, String token) {
        mView = view;
        mEmail = email;
        mToken = token;
        mView.onShowNewPasswordSection(email);
    }

    /**
     * Returns true when the password fails PasswordValidator, so the editor's NEXT action is
     * consumed, and false when it passes; either way, the view's length error is set or cleared.
     */
    @Override
    public boolean isPasswordValid(String password1) {
        if (!PasswordValidator.isValid(password1)) {
            mView.onCheckPasswordLength(false);
            return true;
        }
        mView.onCheckPasswordLength(true);
        return false;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: length, then equality of
     * the two fields, then connectivity. Only when all three pass is progress shown and the job
     * queued with the first password.
     */
    @Override
    public void actionResetPassword(String password1, String password2) {
        if (PasswordValidator.isValid(password1)) {
            if (TextUtils.equals(password1, password2)) {
                if (ConnectionDetector.isConnectedToInternet()) {
                    mView.onResetPasswordInProgress();
                    App.getJobManager().addJobInBackground(new NewPasswordJob(mEmail, mToken, password1));
                } else {
                    mView.onResetPasswordNoInternet();
                }
            } else {
                mView.onPasswordsAreDifferent();
            }
        } else {
            mView.onCheckPasswordLength(false);
        }
    }

    @Override
    public void subscribeOnEvents() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unSubscribeFromEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Statuses without a case are ignored. Status 3 only hides the progress, status 4 shows
     * failure, and status 2 takes success or failure from the response.
     */
    @Subscribe
    public void onEvent(NewPasswordJob.RenewPasswordEvent event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    case 0:
                        mView.onResetPasswordInProgress();
                        break;
                    case 5:
                        mView.onResetPasswordNoInternet();
                        break;
                    case 2:
                        mView.onResetPasswordFinished();
                        mView.onShowStatusSection(event.getResponse().getStatus().isSuccess());
                        break;
                    case 4:
                        mView.onResetPasswordFinished();
                        mView.onShowStatusSection(false);
                        break;
                    case 3:
                        mView.onResetPasswordFinished();
                        break;
                }
            }
        });
    }
}
