/*
 * Handles the email step of the restore flow. actionEnterEmail validates the email, checks
 * connectivity and queues a RestorePasswordJob in the background. The job's progress and result
 * come back as ResultRestorePasswordEvent on the default EventBus, and onEvent moves the handling
 * onto the Handler's thread before it calls the view. The view must call subscribeOnEvents and
 * unSubscribeFromEvents around its visible period, or no results arrive. The constructor puts the
 * view into its entry state at once.
 */
package com.DradeNor.activity.restore.email;

import lorrevio.App;

import android.os.Handler;

import apinew.jobs.RestorePasswordJob;

import com.DradeNor.activity.login.utils.EmailUtils;
import com.DradeNor.activity.login.utils.LoginHistory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;

public class EnterEmailPresenterImpl implements EnterEmailPresenter {
    public final EnterEmailView mView;
    /**
     * A Handler created without arguments binds to the creating thread's looper; it is built in
     * the fragment's onCreateView, so posted work runs on the UI thread.
     */
    public final Handler mUIHandler = new Handler();

    public EnterEmailPresenterImpl(final EnterEmailView view) {
        super();
        mView = view;
        mView.onShowEnterEmailSection();
        mView.initEmailAutoComplete(LoginHistory.getLoginHistory(App.getAppContext()));
    }

    @Override
    public void actionEnterEmail(final String email) {
        // Validation comes before the connectivity check, so an invalid email never triggers the
        // network check or the job.
        if (EmailUtils.isValid(email)) {
            if (ConnectionDetector.isConnectedToInternet()) {
                App.getJobManager().addJobInBackground(new RestorePasswordJob(email));
            } else {
                mView.onResetPasswordNoInternet();
            }
        } else {
            mView.onResetPasswordInvalidEmail();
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

    @Subscribe
    public void onEvent(final RestorePasswordJob.ResultRestorePasswordEvent event) {
        // EventBus delivers a plain @Subscribe method on the posting thread, which may be the
        // job's background thread; posting moves the view calls onto the UI thread.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Status 0 shows the progress dialog, 3 only dismisses it, 2 and 4 dismiss it and
                // then show the success or the not-registered message, 5 shows the no-internet
                // dialog, and any other value is ignored.
                switch (event.getStatus()) {
                    case 0:
                        mView.onResetPasswordInProgress();
                        break;
                    case 2:
                        mView.onResetPasswordFinished();
                        mView.onShowCheckEmailSection(event.getEmail());
                        break;
                    case 3:
                        mView.onResetPasswordFinished();
                        break;
                    case 4:
                        mView.onResetPasswordFinished();
                        mView.onResetPasswordError(event.getEmail());
                        break;
                    case 5:
                        mView.onResetPasswordNoInternet();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
