/*
 * Shows one flight plan's log as two list views, an item list and a detail list kept scrolled
 * together, and lets the user refresh it, share it as a PDF or upload it. onCreate loads the plan
 * from the database and builds both adapters. onRefresh queues a FlightLogJob, and its
 * FlightLogEvent results fill both adapters. An upload runs as an UploadFlightLogJob whose id is
 * kept, so onResume can restore the progress dialog or replay a finished result. EventBus
 * registration lasts from onStart to onStop, and both event handlers move their work onto the main
 * thread before touching views.
 */
package com.DradeNor.activity.flightlog.basic;

import lorrevio.App;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import apinew.JobManagerRR;
import apinew.jobs.FlightLogJob;

import com.DradeNor.R;
import com.DradeNor.activity.flightlog.FlightLogExporter;
import com.DradeNor.activity.flightlog.FlightLogUtils;
import com.DradeNor.activity.flightlog.UploadFlightLogJob;
import com.DradeNor.activity.flightlog.basic.view.ObservableListView;
import com.DradeNor.activity.flightlog.basic.view.OnScrollChangedListener;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.flightLog.FlightLogPoint;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.dialogs.DialogManager;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.material.snackbar.Snackbar;

import dialogs.EditLogPointDialogFragment;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

public class FlightLogBasicFragment extends Fragment {

    public static final String TAG = FlightLogBasicFragment.class.getSimpleName();
    /**
     * Used as the snackbar duration in milliseconds for the export notice, so it stays up for a
     * minute while the PDF is built.
     */
    public static final int EXPORT_DURATION = 60000;
    /**
     * Argument key under which newInstance stores the plan id that onCreate reads back.
     */
    public static final String BUNDLE_KEY_FLIGHT_PLAN_ID = "BUNDLE_KEY_FLIGHT_PLAN_ID";

    /**
     * Plan id from the arguments; used for the database lookup and for every FlightLogJob queued
     * by onRefresh.
     */
    public int mFlightPlanId;
    /**
     * Plan loaded in onCreate; when it is missing the host activity is finished, so the other
     * handlers assume it is set.
     */
    public PlanData mPlanData;

    /**
     * EOBT as seconds from midnight, parsed in onCreate; stays 0 if the digits do not parse.
     */
    public long mEOBTSeconds;
    public FlightLogBasicDetailAdapter mDetailAdapter;
    public FlightLogBasicItemAdapter mItemAdapter;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from event callbacks run
     * on the UI thread.
     */
    public Handler mUIHandler;
    public ObservableListView mItemListView;
    public ObservableListView mDetailListView;
    public View mContentRootView;
    public TextView mFuelHeader;
    public ContentLoadingProgressBar mProgressBar;
    /**
     * Id of the last queued upload job, or null when nothing was queued or there was no
     * connection; onResume uses it to restore the upload state.
     */
    public String mUploadFlightLogJobId;

    /**
     * Attached to the upload progress dialog, so dismissing that dialog cancels the queued upload.
     */
    public final DialogInterface.OnCancelListener mOnCancelUploadNflListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            actionCancelFlightLogUploading();
        }
    };

    /**
     * Copies the pixel scroll position of whichever list moved onto the other list; events from
     * any other view are ignored.
     */
    public OnScrollChangedListener onScrollChangedListener = new OnScrollChangedListener() {

        @Override
        public void onScrollChanged(View source, int l, int t, int oldl, int oldt) {

            LogUtils.LOGD(TAG, "onScrollChanged: x: " + l + "; y: " + t);

            View leftView;

            if (source == mDetailListView) {
                leftView = mItemListView;
            } else if (source == mItemListView) {
                leftView = mDetailListView;
            } else {
                return;
            }
            leftView.scrollTo(l, t);
        }
    };

    /**
     * Passes no callback, so the outcome of the cancel is not observed here.
     */
    private void actionCancelFlightLogUploading() {
        // cancel all jobs tagged as flight log uploads
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, UploadFlightLogJob.TAG);
    }

    /**
     * Queues an upload of the plan header fields and the detail adapter's current points, so edits
     * made in the list are included. Returns the job id for later status lookups. Returns null
     * when the plan is null, or when there is no internet, in which case a dialog is shown
     * instead.
     */
    private String actionUploadFlightLog(@NonNull PlanData planData) {

        if (planData == null) {
            LogUtils.LOGD(TAG, "PlanData can't be empty.");
            return null;
        }

        if (ConnectionDetector.isConnectedToInternet()) {

            Job uploadFlightLogJob = new UploadFlightLogJob(planData.getPlanId(), planData.getAdep(),
                    planData.getAdes(), planData.getDOF(), planData.getEOBT(), mDetailAdapter.getPoints());

            // Queued in the background; progress and results arrive later as EventUploadFlightLog.
            App.getJobManager().addJobInBackground(uploadFlightLogJob);

            return uploadFlightLogJob.getId();

        } else {
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
        }

        return null;
    }

    public final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // redirecting motion events from item list view to detail list view
            mDetailListView.dispatchTouchEvent(event);
            // Returning false lets the item list handle the same event too, so one gesture moves
            // both lists.
            return false;
        }
    };

    /**
     * Keeps the item list aligned row for row with the detail list as the detail list scrolls.
     */
    public final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The first visible child's top offset keeps partly scrolled rows aligned; for
            // example, a row scrolled 20 px up has top -20, and the item list is placed the same
            // way. With no children nothing is done.
            View v = view.getChildAt(0);
            if (v != null) {

                mItemListView.setSelectionFromTop(firstVisibleItem, v.getTop());
            }
        }
    };


    /**
     * Hiding all flight log upload process dialogs.
     * Saving in progress, upload failed, upload finished.
     */
    private void hideUploadFlightLogDialogs() {
        DialogManager.hideNflSavingInProgressDialog(getFragmentManager());
        DialogManager.hideSaveNflDialog(getFragmentManager());
        DialogManager.hideSavedNflDialog(getFragmentManager());
        DialogManager.hideErrorNflDialog(getFragmentManager());
    }

    /**
     * Stores the plan id in the argument bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static FlightLogBasicFragment newInstance(int flightPlanID) {
        FlightLogBasicFragment fragment = new FlightLogBasicFragment();
        Bundle arg = new Bundle();
        arg.putInt(BUNDLE_KEY_FLIGHT_PLAN_ID, flightPlanID);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Requires the host to be an AppCompatActivity; any other host makes the cast throw.
     */
    private void setToolBar(Toolbar toolbar) {
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showFlightLogUploadingDialog() {
        DialogManager.showNflSavingInProgressDialog(getFragmentManager(), mOnCancelUploadNflListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();

        if (args != null) {
            mFlightPlanId = args.getInt(BUNDLE_KEY_FLIGHT_PLAN_ID);

            // Looks up the plan by its id as a string and by the signed-in user's email.
            mPlanData = Db.getFlightPlanSQL().getFlightPlan(String.valueOf(mFlightPlanId), UserInfo.getInstance().getEmail());
        }

        // Without a plan nothing can be shown, so the host activity is closed and the adapters are
        // never built.
        if (mPlanData == null) {
            getActivity().finish();
            return;
        }

        mUIHandler = new Handler();

        {
            // EOBT is expected as HHMM with at least four characters; for example, "1430" gives
            // 14*3600 + 30*60 = 52200 seconds.
            String eobtHours = mPlanData.getEOBT().substring(0, 2);
            String eobtMinutes = mPlanData.getEOBT().substring(2, 4);

            try {
                // A non-numeric value leaves mEOBTSeconds at 0.
                mEOBTSeconds = Integer.parseInt(eobtHours) * 3600 + Integer.parseInt(eobtMinutes) * 60;
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        mItemAdapter = new FlightLogBasicItemAdapter(getContext());

        // The detail adapter gets the EOBT offset and a listener that opens the edit dialog for a
        // point, together with its previous and next points. A finished edit is written back into
        // the adapter, and a cancel changes nothing.
        mDetailAdapter = new FlightLogBasicDetailAdapter(getContext(), mEOBTSeconds, new OnLogPointClickListener() {
            @Override
            public void onEdit(
                    FlightLogPoint point, FlightLogPoint prevPoint, FlightLogPoint nextPoint,
                    long speed, long altitude) {
                // start edit flight log point dialog
                DialogManager.showEditLogPointDialog(getFragmentManager(), point, prevPoint, nextPoint,
                        new EditLogPointDialogFragment.OnEditLogPointEvents() {
                            @Override
                            public void onFinished(FlightLogPoint point) {
                                mDetailAdapter.updateLogPoint(point);
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }
                        );
            }
        });

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu before this screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_flight_log_basic, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View menuView = inflater.inflate(R.layout.frg_flight_log_basic, container, false);

        mContentRootView = menuView.findViewById(R.id.frg_flight_log_basic_container);

        mProgressBar = menuView.findViewById(R.id.frg_flight_log_basic_progress);

        mFuelHeader = menuView.findViewById(R.id.item_flight_log_basic_detail_list_header_fuel);

        mItemListView = menuView.findViewById(R.id.frg_flight_log_basic_item_list);
        // Touches on the item list are forwarded to the detail list, which drives the scrolling of
        // both.
        mItemListView.setAdapter(mItemAdapter);
        mItemListView.setOnTouchListener(mOnTouchListener);

        mDetailListView = menuView.findViewById(R.id.frg_flight_log_basic_detail_list);
        mDetailListView.setAdapter(mDetailAdapter);
        mDetailListView.setOnScrollListener(mOnScrollListener);
        mDetailListView.setOnScrollListener(onScrollChangedListener);

        setToolBar(((Toolbar) menuView.findViewById(R.id.frg_flight_log_basic_toolbar)));

        return menuView;
    }

    @Subscribe
    public void onEvent(final FlightLogJob.FlightLogEvent event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {

                final String message = event.getErrorMessage();
                // This exact error text is treated as lost connectivity, whatever the status.
                if (message != null && message.equals("ping end point is not reachable")) {
                    mProgressBar.setVisibility(View.GONE);

                    showToast(R.string.dlg_no_internet_connection_title);
                } else {
                    switch (event.getStatus()) {
                        // Status 3 only ends loading and shows the content.
                        case 3: {
                            mProgressBar.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            mContentRootView.setVisibility(View.VISIBLE);
                        }
                        break;
                        // Status 2 carries the point list: the fuel header is computed from it,
                        // and both adapters are refilled with the same list so their rows line up.
                        case 2: {
                            mProgressBar.setVisibility(View.GONE);
                            mFuelHeader.setText(FlightLogUtils.getInitialFuel(event.getPointList()));
                            // setup header
                            mContentRootView.setVisibility(View.VISIBLE);
                            mItemAdapter.resetPoints(event.getPointList());
                            mDetailAdapter.setPoints(event.getPointList());
                        }
                        break;
                        // Status 0 shows the progress bar, and hides the content only when there
                        // is no data yet, so a log already shown stays visible during a reload.
                        case 0: {
                            if (mDetailAdapter.getCount() == 0) {
                                mContentRootView.setVisibility(View.GONE);
                            }
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                        // Status 5 ends loading with the no-connection message.
                        case 5: {
                            mProgressBar.setVisibility(View.GONE);
                            showToast(R.string.dlg_no_internet_connection_title);
                        }
                        break;
                        // Status 4 only logs the error; statuses not listed are ignored.
                        case 4: {
                            mProgressBar.setVisibility(View.GONE);
                            LogUtils.LOGE(TAG, "ERROR: " + message);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.menu_flight_log_refresh: {
                onRefresh(true);
            }
            break;
            case R.id.menu_flight_log_share: {
                // Start share process
                showToast(R.string.frg_flight_log_export_toast, EXPORT_DURATION);

                // Exports on a background thread; the result pair holds a success flag and the PDF
                // file.
                new AsyncTask<Void, Pair<Boolean, File>, Pair<Boolean, File>>() {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    public Pair<Boolean, File> doInBackground(Void... params) {
                        // export the flight log to PDF
                        Pair<Boolean, File> sharePDF = FlightLogExporter
                                .exportInPDF(mPlanData.getPlanId(), mDetailAdapter.getPoints(),
                                        mPlanData.getAdep(), mPlanData.getAdes(), mPlanData.getDOF(),
                                        mPlanData.getEOBT());

                        return sharePDF;
                    }

                    @Override
                    public void onPostExecute(Pair<Boolean, File> sharePDF) {
                        super.onPostExecute(sharePDF);
                        // Share step
                        if (sharePDF.first && getActivity() != null) {

                            showToast(R.string.finished, Snackbar.LENGTH_SHORT);

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("application/pdf");

                            Uri uri;
                            // Below Android N a file Uri is used. From N on, a content Uri from
                            // FileProvider is used, with the package name as authority, which must
                            // match the declared provider.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                uri = Uri.fromFile(sharePDF.second);
                            } else {
                                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), sharePDF.second);
                            }

                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Lets the receiving app read the content Uri.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, "Share using: "));
                        }
                    }

                }.execute();
            }
            break;
            case R.id.menu_flight_log_save: {
                // Null when nothing was queued, which also replaces any earlier job id.
                mUploadFlightLogJobId = actionUploadFlightLog(mPlanData);
            }
            break;
        }
        // Every item is still passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showToast(int stringResourceId) {
        showToast(stringResourceId, Snackbar.LENGTH_LONG);
    }

    private void showToast(int stringResourceId, int duration) {
        // There is no view once it has been destroyed, for example when an event arrives late, and
        // then the message is dropped.
        View view = getView();
        if (view == null) {
            return;
        }

        Snackbar bar = Snackbar.make(view, getResources().getString(stringResourceId), duration);
        bar.dismiss();
        bar.show();
    }

    /**
     * Queues a FlightLogJob for the plan, passing forceLoading to it unchanged; results come back
     * as FlightLogEvent.
     */
    public void onRefresh(boolean forceLoading) {
        // Update data
        Job refreshFlightLogJob = new FlightLogJob(mFlightPlanId, forceLoading);
        App.getJobManager().addJobInBackground(refreshFlightLogJob);
    }


    @Override
    public void onResume() {
        super.onResume();

        LogUtils.LOGD(TAG, "onResume");

        // Reloads every time the fragment resumes.
        onRefresh(true);

        // Restores the upload UI. A job the queue still knows about gets its progress dialog back.
        // An UNKNOWN status means the job has left the queue, so any result event kept as sticky
        // while this fragment was not registered is removed, so it is handled only once, and then
        // handled as if just received.
        if (!TextUtils.isEmpty(mUploadFlightLogJobId)) {
            App.getJobManager().getJobStatus(mUploadFlightLogJobId, new JobManagerRR.JobStatusListener() {
                @Override
                public void onJobStatus(JobStatus jobStatus) {
                    // job is still in the queue
                    if (jobStatus != JobStatus.UNKNOWN) {
                        // show saving process
                        showFlightLogUploadingDialog();
                    } else {
                        // hide all dialogs
                        hideUploadFlightLogDialogs();

                        // Get event status and work with them
                        UploadFlightLogJob.EventUploadFlightLog event = EventBus.getDefault().getStickyEvent
                                (UploadFlightLogJob.EventUploadFlightLog.class);

                        if (event != null) {
                            // remove from a sticky events
                            EventBus.getDefault().removeStickyEvent(event);
                            // imitate event
                            onEvent(event);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.LOGD(TAG, "onStart");
        // Registered only between onStart and onStop; events posted outside that window reach this
        // fragment only through the sticky replay in onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.LOGD(TAG, "onStop");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(final UploadFlightLogJob.EventUploadFlightLog event) {
        if (event == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide all next dialogs
                hideUploadFlightLogDialogs();

                // Status 2 shows the saved dialog, 0 the progress dialog and 5 the no-connection
                // dialog; statuses not listed only hide the dialogs.
                switch (event.getStatus()) {
                    case 2: {
                        DialogManager.showSavedNflDialog(getFragmentManager());
                    }
                    break;
                    case 0: {
                        showFlightLogUploadingDialog();
                    }
                    break;
                    case 5: {
                        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(),
                                getFragmentManager());
                    }
                    break;
                    case 4: {
                        String message = event.getErrorMessage();
                        // A free-space error, matched ignoring case, gets a toast instead of the
                        // error dialog; a null message goes to the dialog.
                        if (!"not enough free space".equalsIgnoreCase(message)) {
                            DialogManager.showErrorNflDialog(getFragmentManager());
                        } else {
                            Toast.makeText(getContext(), R.string.msg_not_enough_free_space, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
            }
        });
    }
}
