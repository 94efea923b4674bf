/*
 * Hosts the resend-confirmation screen. It sets a layout, and on start it places a
 * ResendConfirmationFragment in the layout's placeholder under the fragment's TAG unless one is
 * already there.
 */
package com.DradeNor.activity.login.resend;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.login.resend.email.ResendConfirmationFragment;

public class ResendConfirmationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_restore_password);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so this tag lookup keeps a restored or
        // already added fragment from being replaced by a fresh one.
        if (getSupportFragmentManager().findFragmentByTag(ResendConfirmationFragment.TAG) == null) {
            Fragment initiator = ResendConfirmationFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_restore_password_main_placeholder, initiator, ResendConfirmationFragment.TAG)
                    .commit();
        }
    }
}
