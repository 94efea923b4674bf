/*
 * Routes this screen by the data URI of the launching intent. With no URI it shows
 * EnterEmailFragment. A URI containing "login/confirmemail" is passed on to LoginActivity. A URI
 * that NewPasswordFragment.isValidUri accepts shows that fragment, and any other URI opens
 * MainActivity. The routing runs in onStart, so it repeats every time the activity becomes
 * visible; the tag lookups stop it from replacing a fragment that is already attached, for example
 * one restored after rotation. Pressing back returns to the login screen and finishes this
 * activity.
 */
package com.DradeNor.activity.restore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.login.LoginActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.restore.email.EnterEmailFragment;
import com.DradeNor.activity.restore.password.NewPasswordFragment;

public class RestorePasswordActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_restore_password);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        final Uri uri = intent.getData();

        // Without a data URI the email entry step is shown.
        if (uri == null) {
            // onStart can run many times, and the fragment manager restores tagged fragments
            // itself, so replacing again would throw away the existing fragment and its state.
            if (getSupportFragmentManager().findFragmentByTag(EnterEmailFragment.TAG) == null) {
                final Fragment fragment = EnterEmailFragment.newInstance();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.act_restore_password_main_placeholder, fragment, EnterEmailFragment.TAG)
                        .commit();
            }
        } else {
            // This is a plain substring test on the whole URI string, so the text can match
            // anywhere in the path or query.
            if (uri.toString().contains("login/confirmemail")) {
                actionOpenLoginActivity(uri);
            } else {
                if (getSupportFragmentManager().findFragmentByTag(NewPasswordFragment.TAG) == null) {
                    // A URI that the fragment rejects is not shown here; the user is sent to the
                    // main screen instead.
                    if (NewPasswordFragment.isValidUri(uri)) {
                        final Fragment fragment = NewPasswordFragment.newInstance(uri);

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.act_restore_password_main_placeholder, fragment, NewPasswordFragment.TAG)
                                .commit();
                    } else {
                        actionOpenMainScreen();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the login screen is started explicitly and this
        // activity is finished.
        actionBackToLoginScreen();
    }

    private void actionBackToLoginScreen() {
        final Intent intent = new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and clears the
        // activities above it, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void actionOpenLoginActivity(final Uri uri) {
        final Intent intent = new Intent(this, LoginActivity.class);
        // The original URI is forwarded so that LoginActivity receives the same link data.
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void actionOpenMainScreen() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
