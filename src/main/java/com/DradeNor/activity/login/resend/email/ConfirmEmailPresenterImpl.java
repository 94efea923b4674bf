/*
 * Drives the resend-confirmation screen: it validates a typed email, queues a ConfirmEmailJob and
 * turns the job's events into view calls. The constructor shows the entry section and fills
 * autocomplete from login history. actionEnterEmail starts a job, and onEvent reposts each event
 * to the UI thread and maps its status to progress, error or the check-email dialog. mEmail and
 * mIsDialogVisible go into the saved Bundle, so the dialog can be shown again after the screen is
 * recreated.
 */
package com.DradeNor.activity.login.resend.email;

import lorrevio.App;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.Status;
import apinew.rest.model.ApiResponse;

import com.DradeNor.activity.login.confirm.ConfirmEmailJob;
import com.DradeNor.activity.login.utils.EmailUtils;
import com.DradeNor.activity.login.utils.LoginHistory;
import com.DradeNor.dialogs.OnActionClickListener;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.ConnectionDetector;

/**
 * Receives job results through EventBus only between onStart and onStop, when it is
 * registered.
 */
public class ConfirmEmailPresenterImpl implements ConfirmEmailPresenter {

    /**
     * Keys come out as "ConfirmEmailPresenter.IsDialogVisible" and "ConfirmEmailPresenter.Email",
     * and they share the fragment's saved Bundle.
     */
    public static final String KEY_BUNDLE_IS_DIALOG_VISIBLE = ConfirmEmailPresenter.class.getSimpleName() + ".IsDialogVisible";
    public static final String KEY_BUNDLE_EMAIL = ConfirmEmailPresenter.class.getSimpleName() + ".Email";
    public final ConfirmEmailView mView;
    /**
     * The no-argument Handler binds to the constructing thread's looper. The fragment builds this
     * presenter in onCreateView on the main thread, so posts run on the UI thread.
     */
    public final Handler mUIHandler = new Handler();

    /**
     * Set when the check-email dialog is shown and cleared by either dialog button. onSaveState
     * and onStart read it to decide whether to show the dialog again.
     */
    public boolean mIsDialogVisible;
    public String mEmail;

    /**
     * The constructor calls into the view at once, so the view's widgets must already be bound
     * when it runs.
     */
    public ConfirmEmailPresenterImpl(ConfirmEmailView view) {
        mView = view;

        mView.onShowEnterEmailSection();

        final Set<String> previousLogins = LoginHistory.getLoginHistory(App.getAppContext());

        mView.initEmailAutoComplete(previousLogins);
    }

    /**
     * The flag is set before showing so a save during display records it. The positive button also
     * navigates to login.
     */
    private void showConfirmDialog(String email) {
        mIsDialogVisible = true;

        mView.onShowCheckEmailSection(email, new OnActionClickListener() {
            @Override
            public void onPositiveButtonClick() {
                mView.onOpenLogin();
                mIsDialogVisible = false;
            }

            @Override
            public void onNegativeButtonClick() {
                mIsDialogVisible = false;
            }
        });
    }

    @Override
    public void actionEnterEmail(String email) {
        // Stored before validation, so invalid input is remembered too. The email shown in the
        // success dialog is whichever one was entered last.
        mEmail = email;

        if (EmailUtils.isValid(email)) {
            if (ConnectionDetector.isConnectedToInternet()) {
                // The job runs off the caller's thread, and its results come back as
                // EventConfirmEmail through EventBus to onEvent.
                App.getJobManager().addJobInBackground(new ConfirmEmailJob(null, email));
            } else {
                mView.onNoInternetConnection();
            }
        } else {
            mView.onInvalidEmail();
        }
    }

    @Subscribe
    public void onEvent(final ConfirmEmailJob.EventConfirmEmail event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = event.getResponse();

                // Statuses 3, 4 and 2 call onConfirmationFinished first, so the progress dialog is
                // gone before an error or the confirm dialog appears. Status 5 leaves it open, and
                // unlisted statuses do nothing.
                switch (event.getStatus()) {
                    case 0:
                        mView.onConfirmationInProgress();
                        break;
                    case 3:
                        mView.onConfirmationFinished();
                        break;
                    case 5:
                        mView.onNoInternetConnection();
                        break;
                    case 4: {
                        mView.onConfirmationFinished();
                        // An error is shown only when the response carries a non-empty message.
                        if (response != null && response.status != null && !TextUtils.isEmpty(response.status.message)) {
                            mView.onConfirmationError(response.status.message);
                        }
                        break;
                    }
                    case 2: {
                        mView.onConfirmationFinished();

                        // On status 2, success opens the dialog for mEmail. A failure shows its
                        // message only when the code is 422, and other failure codes produce no
                        // message.
                        if (response != null && response.status != null) {
                            Status status = response.status;
                            if (status.success) {
                                showConfirmDialog(mEmail);
                            } else if (status.code == 422) {
                                mView.onConfirmationError(response.status.message);
                            }
                        }
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void onRestoreState(@Nullable Bundle savedInstanceState) {
        // The email is read back only when the dialog was visible. Otherwise mEmail stays null
        // until the next actionEnterEmail.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_BUNDLE_IS_DIALOG_VISIBLE)) {
                mEmail = savedInstanceState.getString(KEY_BUNDLE_EMAIL);
                if (!TextUtils.isEmpty(mEmail)) {
                    showConfirmDialog(mEmail);
                }
            }
        }
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        // Both values are written every time, including a null email.
        outState.putBoolean(KEY_BUNDLE_IS_DIALOG_VISIBLE, mIsDialogVisible);
        outState.putString(KEY_BUNDLE_EMAIL, mEmail);
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);

        // The fragment hides the dialog in onPause, so this redisplays it on return while it still
        // counts as open.
        if (mIsDialogVisible && !TextUtils.isEmpty(mEmail)) {
            showConfirmDialog(mEmail);
        }
    }

    @Override
    public void onStop() {
        // Pairing this with onStart's register keeps each start from registering the same
        // subscriber twice, which EventBus rejects.
        EventBus.getDefault().unregister(this);
    }
}
