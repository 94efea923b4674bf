/*
 * A fragment that loads and lists the flight log points for one flight plan id. newInstance puts
 * the id in the arguments bundle, and onCreate reads it once. Each onResume shows the progress bar
 * and queues a background FlightLogJob. The job's FlightLogEvent comes back through the default
 * EventBus to onEvent, which posts to a main-thread handler. That handler hides the bar and gives
 * the points to the adapter. The fragment listens on the bus only between onStart and onStop.
 */
package com.DradeNor.activity.flightlog.pro;

import lorrevio.App;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apinew.jobs.FlightLogJob;

import com.DradeNor.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class FlightLogProFragment extends Fragment {

    public static final String TAG = FlightLogProFragment.class.getSimpleName();
    public static final String BUNDLE_KEY_FLIGHT_PLAN_ID = "BUNDLE_KEY_FLIGHT_PLAN_ID";
    public FlightLogProAdapter mAdapter;
    public Handler mUIHandler;
    public ContentLoadingProgressBar mProgressBar;
    /**
     * Stays 0 when no arguments bundle was set.
     */
    public int mFlightPlanId;

    public static FlightLogProFragment newInstance(final int flightPlanId) {
        final FlightLogProFragment fragment = new FlightLogProFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_KEY_FLIGHT_PLAN_ID, flightPlanId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 if the key is missing.
            mFlightPlanId = bundle.getInt(BUNDLE_KEY_FLIGHT_PLAN_ID);
        }

        // A no-argument Handler binds to the looper of the thread that creates it. onCreate runs
        // on the main thread, so posted work runs there.
        mUIHandler = new Handler();
        mAdapter = new FlightLogProAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_flight_log_pro, container, false);
        mProgressBar = view.findViewById(R.id.frg_flight_log_pro_progress);
        final RecyclerView recyclerView = view.findViewById(R.id.frg_flight_log_pro_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * With no thread mode given, EventBus delivers on the thread that posted the event. Posting
     * through mUIHandler keeps the view updates on the main thread.
     */
    @Subscribe
    public void onEvent(final FlightLogJob.FlightLogEvent event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mAdapter.setPoints(event.getPointList());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.LOGD(TAG, "onResume");
        mProgressBar.setVisibility(View.VISIBLE);
        // A new job is queued on every resume, so coming back to the fragment reloads the list.
        App.getJobManager().addJobInBackground(new FlightLogJob(mFlightPlanId));
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.LOGD(TAG, "onStart");
        // onStart runs before onResume, so this call happens before any job is queued. It is
        // paired with the EventBus call in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.LOGD(TAG, "onStop");
        // After this, events from a job that is still running are not delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
