package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.DradeNor.activity.chart.ChartListManagerImpl;
import com.DradeNor.activity.plans.FlightPlansUtils;

import apinew.jobs.plans.AbstractPlansJob;
import lorrevio.App;

/**
 * When a connection comes up: resumes paused chart downloads (if their prerequisites allow) and,
 * for a logged-in user, syncs the drafts and templates saved while offline.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

    private static ConnectionChangeReceiver sReceiver;

    /** Registers the receiver once, on the application context. */
    public static synchronized void setupConnectivityReceiver(Context context) {
        if (sReceiver == null) {
            sReceiver = new ConnectionChangeReceiver();
            context.getApplicationContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration is the current state, not a change.
        if (isInitialStickyBroadcast() || !ConnectionDetector.isConnectedToInternet()) {
            return;
        }
        LogUtils.LOGD(TAG, "connected: " + ConnectionDetector.getActiveConnectionType());
        ChartListManagerImpl.getInstance(context).resumeDownloadingCharts(false);
        if (!TextUtils.isEmpty(UserInfo.getInstance().getEmail())) {
            // addGetPlanJob may fetch the aircraft list inline, so it runs off the main thread.
            App.getFlightsJobManager().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int count = FlightPlansUtils.getRecentFlightPlanCount();
                    App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.DRAFTS, count);
                    App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.TEMPLATES, count);
                }
            });
        }
    }
}
