package com.DradeNor.activity.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.DradeNor.R;

/**
 * GrandAccessActivity allows to grant or deny's access to the identified
 * permissions. Screen does not depicts user the actions and their scopes but
 * it says user to go to the settings to make a right decision.
 */
public class GrandAccessActivity extends AppCompatActivity {

    public static final String TAG = GrandAccessActivity.class.getSimpleName();

    /**
     * Handles exit button clicks.
     *
     * @param view the view from which call is issued.
     */
    public void actionExit(View view) {
        onBackPressed();
    }

    /**
     * Handles the click events on an open service button that opens system app {@link android.provider.Settings#ACTION_APPLICATION_DETAILS_SETTINGS}
     * and allows users to approve, deny, access actions and types.
     *
     * @param v a view that invokes the method.
     */
    public void actionOpenPermissionSettings(View v) {
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in Settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Called when the activity is getting started and sets its layout.
     *
     * @param savedInstanceState a state of the application when it was paused or deactivated last time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_grand_access);
    }

    /**
     * Called when the activity is getting resumed. Closes the screen once the storage
     * and fine location permissions are granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Checking permissions. Device's API: " + Build.VERSION.SDK_INT);
        // Below API 23 permissions are granted at install time, so nothing is checked and the
        // screen stays open until the user leaves it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Both write storage and fine location must be granted. If either is missing, the screen
        // stays open, and the check runs again when the user returns from Settings.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
            // The view argument is unused by actionExit, so null is passed.
            actionExit(null);
        }
    }

}
