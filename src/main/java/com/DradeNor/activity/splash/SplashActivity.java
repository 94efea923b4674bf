/*
 * Routes the app launch: it queues InitJob once through the app job manager and listens on
 * EventBus for that job's EventInitJob. When the event's status is 2, it opens LoginActivity or
 * MainActivity based on stored user info, then finishes. Listening runs from onStart to onStop,
 * and each start also reads the sticky event so a result posted in between is still handled.
 */
package com.DradeNor.activity.splash;

import lorrevio.App;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import apinew.JobManagerRR;

import com.DradeNor.R;
import com.DradeNor.activity.login.LoginActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.files.utils.StorageUtils;
import com.birbit.android.jobqueue.JobStatus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.UserInfo;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher intent on a task that already holds activities finishes this activity, so
        // onCreate stops before setting a layout.
        if (checkShowSplash()) {
            return;
        }
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // InitJob is added only when the manager reports UNKNOWN for its tag, so a job the manager
        // already knows about is not queued again.
        App.getJobManager().getJobStatus(InitJob.Companion.getTAG(), new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                if (JobStatus.UNKNOWN.equals(status)) {
                    initPreparationJobs();
                }
            }
        });
        // The @Subscribe below is not sticky, so registering replays nothing; this direct read
        // handles a result posted before this start.
        InitJob.Companion.EventInitJob eventInitJob = EventBus.getDefault().getStickyEvent(InitJob.Companion.EventInitJob.class);
        if (eventInitJob != null) {
            onEvent(eventInitJob);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void initUI() {
        setContentView(R.layout.act_splash);
        TextView tvVersion = findViewById(R.id.act_splash_version);
        tvVersion.setText("v. 7.7.1 (3430)");
    }

    private boolean checkShowSplash() {
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return true;
        }
        return false;

    }


    private void initPreparationJobs() {
        App.getJobManager().addJobInBackground(new InitJob());
    }

    private void checkIsPrefsHasUserInfo() {
        UserInfo info = UserInfo.getInstance();
        Intent intent = new Intent();
        // A false result routes to login; otherwise the scratchpad files are copied before
        // MainActivity starts.
        if (!info.getFromPrefs()) {
            intent.setClass(this, LoginActivity.class);
        } else {
            intent.setClass(getApplicationContext(), MainActivity.class);
            StorageUtils.copyScratchpadFilesToUserFolder();
        }
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onEvent(InitJob.Companion.EventInitJob event) {
        // Any other status is ignored and the splash stays on screen.
        if (event.getStatus() == 2) {
            checkIsPrefsHasUserInfo();
        }
    }

}
