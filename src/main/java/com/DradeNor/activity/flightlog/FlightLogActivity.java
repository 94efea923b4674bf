/*
 * Hosts a flight log screen for one flight plan by placing either the pro or the basic log
 * fragment into a single placeholder. The intent extras choose which fragment to use and supply
 * the plan id passed to its factory method, and the toolbar home button closes the screen.
 */
package com.DradeNor.activity.flightlog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.DradeNor.R;
import com.DradeNor.activity.flightlog.basic.FlightLogBasicFragment;
import com.DradeNor.activity.flightlog.pro.FlightLogProFragment;

public class FlightLogActivity extends AppCompatActivity
{
    public static final String BUNDLE_KEY_FLIGHT_PLAN_ID = "BUNDLE_KEY_FLIGHT_PLAN_ID";
    public static final String BUNDLE_KEY_OPEN_PRO_VERSION = "BUNDLE_KEY_OPEN_PRO_VERSION";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flight_log);

        // These are the defaults when the intent carries no extras: plan id 0 and the basic
        // version.
        int fpId = 0;
        boolean shouldOpenPro = false;
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            fpId = getIntent().getExtras().getInt(BUNDLE_KEY_FLIGHT_PLAN_ID);
            shouldOpenPro = getIntent().getExtras().getBoolean(BUNDLE_KEY_OPEN_PRO_VERSION, false);
        }

        if(shouldOpenPro)
        {
            // The tag lookup skips adding a fragment when one is already attached, for example
            // after a configuration change where the fragment manager restores it, so recreating
            // the activity does not stack a second copy.
            if(getSupportFragmentManager().findFragmentByTag(FlightLogProFragment.TAG) == null)
            {
                FlightLogProFragment f = FlightLogProFragment.newInstance(fpId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.act_flight_log_placeholder, f, FlightLogProFragment.TAG)
                        .commit();
            }
        }
        else
        {
            if(getSupportFragmentManager().findFragmentByTag(FlightLogBasicFragment.TAG) == null)
            {
                FlightLogBasicFragment f = FlightLogBasicFragment.newInstance(fpId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.act_flight_log_placeholder, f, FlightLogBasicFragment.TAG)
                        .commit();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // Home closes the activity directly instead of navigating up to a parent.
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
