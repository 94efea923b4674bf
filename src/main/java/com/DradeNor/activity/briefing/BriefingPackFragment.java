/*
 * Shows one flight plan's briefing pack screen: a summary card for the plan, a list header full of
 * action buttons, and the list of briefing documents stored locally for that plan. The plan and
 * its aircraft are loaded from the local database using the key passed in the arguments. Four
 * presenters (depart button, briefing-only mode, briefing pack and document upload) drive parts of
 * the screen through the view callbacks this class implements. Results of background jobs arrive
 * as EventBus events, which are received only between onStart and onStop and are applied on the UI
 * thread. Whenever briefing-only mode switches, the list header is rebuilt, and initButtons then
 * rebinds every header control and recomputes its visibility from the plan's status, stage, plan
 * id and times.
 */
package com.DradeNor.activity.briefing;

import lorrevio.App;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import apinew.events.EditPlanFinishedEvent;
import apinew.events.FileFlightPlanFinishedEvent;
import apinew.jobs.BriefingPackJob;
import apinew.jobs.DeleteFlightJob;
import apinew.jobs.FileJob;
import apinew.jobs.ResultStatus;
import apinew.jobs.SaveDraftAsHistoricJob;
import apinew.jobs.plans.GetPlanByIdJob;
import apinew.model.Warning;
import apinew.rest.model.ApiFileCNLRequest;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;

import com.DradeNor.R;
import com.DradeNor.activity.airport.details.AirportDetailsActivity;
import com.DradeNor.activity.briefing.dialogs.UploadDocDialogFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocProgressFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocReplaceFragment;
import com.DradeNor.activity.briefing.upload.UploadDocumentPresenter;
import com.DradeNor.activity.briefing.upload.UploadDocumentPresenterImpl;
import com.DradeNor.activity.briefing.upload.UploadDocumentView;
import com.DradeNor.activity.flightlog.FlightLogActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.activity.plans.FlightPlanItem;
import com.DradeNor.activity.plans.dialog.DeleteFlightConfirmationDialog;
import com.DradeNor.activity.plans.model.PlanDataWithHeader;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportRoutePart;
import com.DradeNor.database.model.PlanDoc;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.database.model.plan.PlanDataUtils;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.DradeNor.features.depart.DepartButtonPresenter;
import com.DradeNor.features.depart.DepartButtonView;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.routeparser.RouteParserImpl;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;
import com.DradeNor.utils.ApplicationUtils;
import com.DradeNor.webview.WebViewDialogFragment;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.material.snackbar.Snackbar;
import com.radaee.reader.FileInfo;

import dialogs.ServicesDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import screens.Flights.Export;
import screens.ToolbarFragment;

import org.greenrobot.eventbus.EventBus;
import unnamed.RouteParser;
import com.dradenor.routeparser.model.IRoutePoint;
import org.greenrobot.eventbus.Subscribe;

import utils.ConnectionDetector;
import utils.CoordinatesUtilsKt;
import utils.LogUtils;
import utils.ServiceOrderLinkGenerator;
import utils.UserInfo;
import utils.Utils;

/**
 * Acts as the view for the depart, briefing-only, briefing-pack and upload presenters and as the
 * click listener for the services and logs header views, so one instance receives callbacks from
 * several sources.
 */
@SuppressWarnings("ConstantConditions")
public class BriefingPackFragment extends ToolbarFragment implements View.OnClickListener
        , DepartButtonView, BriefingOnlyView, BriefingPackView, UploadDocumentView {
    // KEYS and TAGs
    public static final String KEY_STRING_PLAN_PK = "KEY_STRING_PLAN_PK";
    /**
     * Argument keys read in onCreate: the plan's local integer key, and the user email used
     * together with the plan's aircraft id to look up the aircraft.
     */
    public static final String KEY_STRING_EMAIL = "KEY_STRING_EMAIL";
    /**
     * Tag placed on the summary card so that showFlightInfo can find and remove the previous card
     * before adding a new one, which keeps exactly one card in the container.
     */
    public static final String CURRENT_PLAN_TAG = "CURRENT_PLAN";

    // Control intRes
    public static final int ACTION_FILE = 0;
    /**
     * Together with ACTION_FILE, codes 0 to 2 are used by doAction as ordinals of the ACTION enum
     * (0 is FILE, 1 is DELETE_BRIEFING_PACK, 2 is CANCEL); the delay, close, depart, forward and
     * completed codes are only passed to DialogManager.showDelayDialog.
     */
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_CLOSE = 3;
    public static final int ACTION_DELAY = 4;
    public static final int ACTION_DEPART = 5;
    public static final int ACTION_FWD = 6;
    public static final int ACTION_COMPLETED = 7;

    /**
     * Request codes for the three upload pickers; onActivityResult tells them apart, and the file
     * and photo-library codes share one branch because both return a content URI.
     */
    public static final int REQUEST_CODE_CHOOSE_FILE = 300;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 301;
    public static final int REQUEST_CODE_TAKE_PHOTO = 302;

    /**
     * Export app formats
     */
    public static final int GARMIN = 0;
    /**
     * Export format codes; each export dialog button passes one of these values, with GARMIN as 0,
     * to the Export task.
     */
    public static final int AVAM = 1;
    public static final int GPX = 2;

    // fragment tag name
    public static final String TAG = BriefingPackFragment.class.getSimpleName();
    /**
     * Local database key of the plan. It is used for database lookups and for navigation, and it
     * stands in as the document key while the plan has no server plan id.
     */
    public int mPlanPk;

    // fragment objects
    public LinearLayout mLlFlightInfo;
    public LinearLayout mLlActiveFlightControls;
    /**
     * Holds the list header (the action buttons) followed by the document rows, so click positions
     * include the header rows.
     */
    public ListView mListView;

    /**
     * Recreated by showRefreshButton on every resume; it stays null until the first resume, which
     * is why showDeleteButton checks for null.
     */
    public BPDocumentsAdapter mAdapter;
    /**
     * Set in onAttach only when the host activity implements the interface; used to open PDFs and
     * the quick-file editors.
     */
    public MainActivityListeners mMainActivityListener;
    public LayoutInflater mInflater;
    /**
     * Progress popup shown during a briefing pack refresh; UpdateProgressBP events update it and
     * hideDialog closes it.
     */
    public Dialog mAirportDialog;

    public String mUserEmail;

    // Control intRes
    public TextView mTvEdit;
    public TextView mTvFile;
    public TextView mTvRefresh;
    public TextView mTvExport;
    public TextView mTvDepart;
    public TextView mTvDelay;
    public TextView mTvClose;
    public TextView mTvCompleted;

    public Aircraft mAircraft;
    /**
     * The plan every visibility rule reads; it is replaced by setCurrentPlan and by a matching
     * EditPlanFinishedEvent.
     */
    public PlanData mCurrentFPlan;
    public Button mBtnShowRoute;
    public Button mBtnAdepPlates;
    public Button mBtnAdesPlates;

    public TextView mTvCancel;
    public TextView mTvDeleteFlight;
    public TextView mTvDeleteBriefingPack;

    /**
     * Created in initProgress; it is shown when a doAction confirmation is accepted and dismissed
     * by hideProgressDialog when a job result arrives.
     */
    public ProgressDialog mProgress;

    /* Views */
    public View mHeaderView;
    /**
     * Upload row in the list header; it is shown in full mode and hidden in briefing-only mode.
     */
    public View mTvUploadRoot;

    /* Presenters */
    public DepartButtonPresenter mDepartButtonPresenter;
    /**
     * The briefing-only, briefing-pack and upload presenters are started in onStart and stopped in
     * onStop; the depart presenter is stopped in onStop but started only when a header is built.
     */
    public BriefingOnlyPresenter mBriefingOnlyPresenter;
    public BriefingPackPresenterImpl mBriefingPackPresenter;
    public UploadDocumentPresenter mUploadDocumentPresenter;
    /**
     * Services entry in the header; its visibility is set by showServicesButton and its clicks go
     * to this class's onClick.
     */
    public View mTvServices;

    @Override
    public int getTitle(){
        return R.string.lbl_briefing_pack;
    }

    @Override
    public void showProgressDialogWithTitle(@NonNull String message) {
        DialogManager.showProgressDialogWithTitle(
            getLifecycle().getCurrentState(),
            getFragmentManager(),
            message
        );
    }

    @Override
    public void onHideProgressDialogWithTitle() {
        DialogManager.hideProgressDialogWithTitle(getFragmentManager());
    }

    @Override
    public boolean isProgressDialogVisible(){
        return DialogManager.isProgressDialogVisible(getFragmentManager());
    }

    /**
     * Receives results from the file, photo-library and camera pickers launched by the upload
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed pick uploads nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_FILE:
            case REQUEST_CODE_CHOOSE_PHOTO:
                // The file and photo pickers return the chosen item as the data URI; without it
                // there is nothing to upload.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // The document is stored under the server plan id, or under the local key when the
                // plan has no server id yet.
                mUploadDocumentPresenter.actionUploadFile(uri, getPlanIdOrPlanPk());
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                // The camera writes to the URI given as EXTRA_OUTPUT in onActionTakePhoto and
                // returns no data URI, so the presenter uploads the file it prepared before the
                // camera started.
                mUploadDocumentPresenter.actionUploadCameraPhotoFile(getPlanIdOrPlanPk());
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);
        // When the host does not implement MainActivityListeners, the stack trace is printed and
        // mMainActivityListener stays null.
        try{
            mMainActivityListener = (MainActivityListeners) context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBriefingOnlyModeDisabled() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mListView.removeHeaderView(mHeaderView);
            mHeaderView = LayoutInflater.from(getContext())
                    .inflate(R.layout.frg_briefing_pack_list_header, mListView, false);
            mListView.addHeaderView(mHeaderView);
            initButtons(mHeaderView);
            showDeleteButton();
            mDepartButtonPresenter.onStart();
            if (mTvUploadRoot != null) {
                mTvUploadRoot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBriefingOnlyModeEnabled() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mListView.removeHeaderView(mHeaderView);
            mHeaderView = LayoutInflater.from(getContext())
                    .inflate(R.layout.frg_briefing_pack_list_header_briefing_only, mListView, false);
            mListView.addHeaderView(mHeaderView);
            initButtons(mHeaderView);
            mDepartButtonPresenter.onStart();
            if (mTvUploadRoot != null) {
                mTvUploadRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_briefing_pack_nfl:
                PlanData currentFPlan = mCurrentFPlan;
                // The logs screen needs a server plan id, and Integer.valueOf expects it to be all
                // digits.
                if (currentFPlan != null && !TextUtils.isEmpty(currentFPlan.getPlanId())) {
                    Intent intent = new Intent(getContext(), FlightLogActivity.class);
                    intent.putExtra("BUNDLE_KEY_FLIGHT_PLAN_ID", Integer.valueOf(mCurrentFPlan.getPlanId()));
                    intent.putExtra("BUNDLE_KEY_OPEN_PRO_VERSION", false);
                    startActivity(intent);
                }
                break;
            case R.id.frg_briefing_pack_services:
                final FragmentManager fragmentManager = getFragmentManager();
                // Services can be ordered only when online. On an order, a URL is built from the
                // plan, the service id and the aircraft; the fuel application is tried first, and
                // if it cannot open the URL an in-app web view dialog shows it.
                if (ConnectionDetector.isConnectedToInternet()) {
                    DialogManager.showServicesDialog(fragmentManager, new ServicesDialogFragment.OnOrderClickListener() {
                        @Override
                        public void onClickOrder(int serviceId) {
                            final String url = ServiceOrderLinkGenerator.generateUrl(mCurrentFPlan, serviceId, mAircraft);
                            if (!ApplicationUtils.openFuelApplication(getContext(), url)) {
                                DialogManager.showWebViewDialog(fragmentManager, true, url);
                            }
                        }
                    });
                } else {
                    DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), fragmentManager);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showFlightInfo(mInflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null){
            mPlanPk = bundle.getInt(KEY_STRING_PLAN_PK);
            mUserEmail = bundle.getString(KEY_STRING_EMAIL);
            mCurrentFPlan = Db.getFlightPlanSQL().getFlightPlan(mPlanPk);
            mAircraft = Db.getAircraftSQL().getAircraft(mCurrentFPlan.getAircraftId(), mUserEmail);
        }
        mDepartButtonPresenter = new DepartButtonPresenter(App.getFeatureManager(), this,
            mCurrentFPlan.getPlanId(),
            mCurrentFPlan.getFlightType(),
            mCurrentFPlan.getATOT(),
            mCurrentFPlan.getField18(),
            mCurrentFPlan.getStatus());
        mBriefingOnlyPresenter = new BriefingOnlyPresenter(App.getFeatureManager(), this);
        mBriefingPackPresenter = new BriefingPackPresenterImpl(this, getContext(), mCurrentFPlan, mUserEmail);
        mUploadDocumentPresenter = new UploadDocumentPresenterImpl(getContext(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_legacy, menu);
        initMenu(menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_briefing_pack, container, false);
        mListView = view.findViewById(R.id.frg_briefing_pack_listview);
        mInflater = inflater;
        mLlFlightInfo = view.findViewById(R.id.frg_briefing_pack_plan_info);
        showFlightInfo(mInflater);
        initToolbar(R.id.act_main_toolbar);

        return view;
    }

    @Override
    public void onDeleteBriefingPack() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                showFlightInfo(mInflater);
                mBriefingOnlyPresenter.onStart();
                showDeleteButton();
            }
        });
    }

    @Subscribe
    public void onEvent(final DeleteFlightJob.ResultDeleteFlightEvent result){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if(result.getRespDelete() != null && result.getRespDelete().status != null &&
                        "ping end point is not reachable".equals(result.getRespDelete().getStatus().getMessage())) {
                    DialogManager.showNotConnectedToInternetDialog(getFragmentManager());
                    return;
                }
                ((MenuNavigation) getActivity()).actionOpenFlights();
                toast(result.getRespDelete().getStatus().message);
            }
        });
    }

    @Override
    public void onHideDepartButton() {
        // The depart view exists only inside a header, so this callback is a no-op until a header
        // has been bound.
        if (mTvDepart == null) return;
        mTvDepart.setVisibility(View.GONE);
    }

    @Override
    public void onHideProgressDialog() {
        // Hides both the local ProgressDialog and the progress dialog managed by DialogManager,
        // since either one may be showing.
        hideProgressDialog();
        DialogManager.hideProgressDialog(getFragmentManager());
    }

    @Override
    public void onNoInternetConnection() {
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
    }

    @Override
    public void onNoInternetConnectionDialog() {
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
    }

    @Override
    public void onRefreshList(@NonNull List<PlanDoc> docs) {
        refreshDocumentList();
    }

    @Override
    public void onRefreshingBriefingPack() {
        mAirportDialog = new Dialog(getContext(), R.style.FullHeightDialog);
        mAirportDialog.setContentView(R.layout.dlg_common_popup);

        TextView updatingFlightsView = mAirportDialog.findViewById(R.id.dlg_common_popup_header_updating_flights);
        updatingFlightsView.setText(R.string.msg_updating_briefing_pack);
        updatingFlightsView.setVisibility(View.GONE);

        ((TextView) mAirportDialog.findViewById(R.id.dlg_common_popup_header_title)).setText(R.string.msg_updating_briefing_pack);
        ((TextView) mAirportDialog.findViewById(R.id.dlg_common_popup_header_description)).setText(
            mCurrentFPlan.getAdep() + " - " + mCurrentFPlan.getAdes()
        );
        ((TextView) mAirportDialog.findViewById(R.id.dlg_common_popup_header_route_airport)).setText(R.string.lbl_checking);
        (mAirportDialog.findViewById(R.id.dlg_common_popup_btn_no)).setVisibility(View.GONE);
        ((TextView) mAirportDialog.findViewById(R.id.dlg_common_popup_download)).setText(R.string.lbl_cancel);
        mAirportDialog.findViewById(R.id.dlg_common_popup_btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                // Cancel closes the popup and cancels every job tagged BriefingPackJob.TAG.
                App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, BriefingPackJob.TAG);
            }
        });

        // Touches outside the popup do not dismiss it.
        mAirportDialog.setCanceledOnTouchOutside(false);
        mAirportDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        showRefreshButton();
        showDeleteButton();
    }

    @Override
    public void onShowDepartButton() {
        if (mTvDepart == null) return;
        mTvDepart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowDepartDialog(@NonNull String planId) {
        DialogManager.showDelayDialog(getFragmentManager(), planId, ACTION_DEPART);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onShowMessage(@NonNull String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                    .setDuration(5000)
                    .show();
        }
    }

    @Override
    public void onShowReplaceDialog(
        @NonNull final Uri uri,
        @NonNull final String planId,
        final int docsCount,
        @NonNull String fileName
    ) {
        DialogManager.showUploadDocReplaceDialog(getFragmentManager(), fileName, new UploadDocReplaceFragment.ActionListener() {
            @Override
            public void onActionKeepBoth() {
                mUploadDocumentPresenter.actionUploadNonUniqueFile(uri, planId, docsCount,false);
            }

            @Override
            public void onActionReplace() {
                mUploadDocumentPresenter.actionUploadNonUniqueFile(uri, planId, docsCount,true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        mBriefingOnlyPresenter.onStart();
        mBriefingPackPresenter.onStart();
        mUploadDocumentPresenter.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        mDepartButtonPresenter.onStop();
        mBriefingOnlyPresenter.onStop();
        mBriefingPackPresenter.onStop();
        mUploadDocumentPresenter.onStop();

        super.onStop();
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, BriefingPackJob.TAG);
    }

    @Override
    public void onUploadCanceled() {
        LogUtils.LOGD(TAG, "Upload document : canceled");
        dismissProgressDialog();
        refreshDocumentList();
    }

    @Override
    public void onUploadError(String error) {
        LogUtils.LOGD(TAG, "Upload document : error: " + error);
        dismissProgressDialog();
        DialogManager.showUploadDocFailDialog(getFragmentManager());
        refreshDocumentList();
    }

    @Override
    public void onUploadFinished(Uri uri, @NonNull String link) {
        LogUtils.LOGD(TAG, "Upload document : finished: " + uri);
        dismissProgressDialog();
        DialogManager.showUploadDocSuccessDialog(getFragmentManager(), link);
        refreshDocumentList();
    }

    @Override
    public void onUploadOffline(@Nullable Uri uri) {
        LogUtils.LOGD(TAG, "Upload document : finished: " + uri);
        dismissProgressDialog();
        DialogManager.showUploadOfflineDialog(getFragmentManager());
        refreshDocumentList();
    }

    @Override
    public void onUploadProgress(@Nullable Uri uri, long progressSize, long fileSize) {
        LogUtils.LOGD(TAG, "Upload document : " + uri
            + " progressSize: " + progressSize + " : fileSize: " + fileSize);
        final String progress = com.DradeNor.Utils.readableFileSize(progressSize);
        final String total = com.DradeNor.Utils.readableFileSize(fileSize);
        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
            progressDialog.updateProgress(progress, total);
        }
    }


    /**
     * Upload progress fragment; it is set by onUploadStarted and remains null until the first
     * upload starts.
     */
    @Nullable
    public UploadDocProgressFragment progressDialog;

    @Override
    public void onUploadStarted(final Uri uri) {
        LogUtils.LOGD(TAG, "Upload document : onUploadStarted: " + uri);
        progressDialog = DialogManager.showUploadDocProgressDialog(getFragmentManager(), new UploadDocProgressFragment.ActionListener() {
            @Override
            public void onActionCancel() {
                LogUtils.LOGD(TAG, "Upload document : onActionCancel: " + String.valueOf(uri));
                mUploadDocumentPresenter.actionCancel(uri, mCurrentFPlan.getPlanId());
            }
        });
    }


    @Override
    public void setCurrentPlan(@NonNull PlanData planData) {
        mCurrentFPlan = planData;
        mAircraft = Db.getAircraftSQL().getAircraft(mCurrentFPlan.getAircraftId(), mUserEmail);
        if (isDetached()) {
            return;
        }
        showFlightInfo(mInflater);
        showDeleteButton();
        mDepartButtonPresenter.updatePlanData(mCurrentFPlan.getFlightType(), mCurrentFPlan.getATOT(),
            mCurrentFPlan.getField18(), mCurrentFPlan.getStatus());
    }
    /**
     * Show the list of the briefing pack items
     */
    private void refreshDocumentList() {
        // Documents are keyed by getPlanIdOrPlanPk and sorted by BPComparatorUtil before they
        // replace the adapter's contents. The refresh label reads "refresh" when documents exist
        // and "view briefing" when there are none. This needs mAdapter (created on resume) and
        // mTvRefresh (bound by the header).
        List<PlanDoc> list = Db.getBriefingPackDocsSQL().getBriefingPackDocs(getPlanIdOrPlanPk());
        list = BPComparatorUtil.applySortingPriority(list);

        mAdapter.clear();
        mAdapter.addAll(list);
        mTvRefresh.setText(mAdapter.getCount() > 0 ? R.string.lbl_refresh : R.string.lbl_view_briefing);
        showDeleteButton();
    }

    /**
     * Provide FLIGHT_PK OR PLAN_ID
     * @return String (FlightPK or PlanId)
     */
    private String getPlanIdOrPlanPk() {
        // The server plan id is preferred; for example, an empty plan id with mPlanPk 42 gives
        // "42".
        String planId = mCurrentFPlan.getPlanId();
        if(TextUtils.isEmpty(planId)){
            planId = String.valueOf(mPlanPk);
        }
        return planId;
    }

    @Subscribe
    public void onEvent(final FileFlightPlanFinishedEvent result){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if(result.getApiResponseFile() != null && result.getApiResponseFile().getStatus() != null &&
                        result.getApiResponseFile().getStatus().getMessage() != null &&
                        result.getApiResponseFile().getStatus().getMessage().equals("ping end point is not reachable")) {
                    DialogManager.showNotConnectedToInternetDialog(getFragmentManager());
                    return;
                }
                ((MenuNavigation) getActivity()).actionOpenFlights();
                toast(result.getApiResponseFile().getStatus().getMessage());

                // When the status has warnings, a second toast joins the message and every
                // warning. For example, message "Filed" with one warning whose subject is "EOBT"
                // and message "late" gives "Filed\nEOBT\nlate\n"; a warning with an empty subject
                // adds only its message line.
                if (result.getApiResponseFile().getStatus().getWarnings() != null &&
                        result.getApiResponseFile().getStatus().getWarnings().size() > 0) {
                    StringBuilder message = new StringBuilder(result.getApiResponseFile().getStatus().getMessage() + "\n");
                    for (Warning warning : result.getApiResponseFile().getStatus().getWarnings()) {
                        final String subject = warning.getSubject();
                        if (!TextUtils.isEmpty(subject)) {
                            message.append(subject).append("\n");
                        }
                        message.append(warning.getMessage()).append("\n");
                    }
                    toast(message.toString());
                }
            }
        });
    }

    /**
     * Completed on a plan never filed: once it is logged as a past flight (and removed here) the
     * plan lists are opened, which fetches them again; otherwise the reason shows.
     */
    @Subscribe
    public void onEvent(final SaveDraftAsHistoricJob.ResultEvent result){
        // Start notifications are ignored, so only the final result is handled.
        if (result.getStatus() == ResultStatus.STATUS_ON_STARTED) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SaveDraftAsHistoricJob.isSuccessResponse(result.getResponse())) {
                    ((MenuNavigation) getActivity()).actionOpenFlights();
                } else {
                    // On failure, the server's status message is shown if there was a response;
                    // otherwise the job's own error message is shown.
                    toast(result.getResponse() != null ? result.getResponse().getStatus().getMessage() : result.getErrorMessage(), 10);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final BriefingPackJob.ResultBriefingPackEvent result){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                hideDialog();

                if(result.getApiResponse() != null && result.getApiResponse().getStatus() != null &&
                        result.getApiResponse().getStatus().getMessage() != null && result.getApiResponse().getStatus().getMessage().equals("ping end point is not reachable")) {
                    DialogManager.showNotConnectedToInternetDialog(getFragmentManager());
                    return;
                }

                // Success reloads the documents and updates the delete-pack button; failure toasts
                // the server message with the longer argument.
                if(result.getApiResponse().getStatus().isSuccess()){
                    toast(result.getApiResponse().getStatus().getMessage());
                    refreshDocumentList();
                    showDeleteButton();
                }
                else {
                    toast(result.getApiResponse().getStatus().getMessage(), 10);
                }
            }
        });

    }

    @Subscribe
    public void onEvent(final BriefingPackJob.UpdateProgressBP updateProgressBP){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            if (mAirportDialog != null) {
                ((TextView) mAirportDialog.findViewById(R.id.dlg_common_popup_header_route_airport)).setText(
                    updateProgressBP.getBpDoc().getTitle());
            }
            }
        });
    }

    /**
     * Delete-flight is hidden for active flights. Delete-pack is visible only when the adapter
     * holds documents. Only mTvDeleteFlight is checked for null, so any header that has the
     * delete-flight button must also have the delete-pack button.
     */
    private void showDeleteButton() {
        if (mTvDeleteFlight == null) return;
        if (mCurrentFPlan.getStatus().equalsIgnoreCase("active")) {
            mTvDeleteFlight.setVisibility(View.GONE);
        } else {
            mTvDeleteFlight.setVisibility(View.VISIBLE);
        }

        mTvDeleteBriefingPack.setVisibility(mAdapter != null && mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the summary card from the current plan. The old card is found by CURRENT_PLAN_TAG
     * and removed first, so repeated calls replace the card instead of stacking new ones.
     */
    private void showFlightInfo(LayoutInflater inflater) {
        View flightView = mLlFlightInfo.findViewWithTag(CURRENT_PLAN_TAG);
        if (flightView != null) {
            mLlFlightInfo.removeView(flightView);
        }
        // The card is inflated without a parent and then added to the container explicitly.
        FlightPlanItem flightPlanItem = (FlightPlanItem) inflater.inflate(R.layout.item_flight_plan, null);
        flightPlanItem.setTag(CURRENT_PLAN_TAG);
        flightPlanItem.setPlanData(PlanDataWithHeader.Companion.buildFromPlanData(mCurrentFPlan), mInflater);
        mLlFlightInfo.addView(flightPlanItem);
    }

    /**
     * Input a file path to a PDF document an open it in a PDF reader
     */
    private void initListView() {
        // A tap passes the paths of all the documents, plus the tapped file's name and directory,
        // to the host's PDF opener.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<FileInfo> files = new ArrayList<>();
                for (int i=0,l=mAdapter.getCount();i<l;i++){
                    PlanDoc planDoc = mAdapter.getItem(i);
                    files.add(new FileInfo(planDoc.getFilePath(), planDoc.isTempPdf()));
                }
                // Header rows come first in the list; for example, with one header row, a tap at
                // position 3 is document index 2.
                int realPosition = position - mListView.getHeaderViewsCount();
                // taps on header rows have no document
                if (realPosition < 0 || realPosition >= mAdapter.getCount()) {
                    return;
                }
                PlanDoc planDoc = mAdapter.getItem(realPosition);
                String filePath = planDoc.getFilePath();
                File file = new File(filePath);
                String fileName = file.getName();
                // For "/a/b/doc.pdf", the name is "doc.pdf" and the directory is "/a/b/" with a
                // trailing slash.
                String fileDir = file.getParent()+"/";
                mMainActivityListener.openPdf(files, fileName, fileDir, planDoc.isTempPdf());
            }
        });
    }

    /**
     * The label reads "<ADEP> <name> PLATES". When ADEP is ZZZZ, the departure coordinate from
     * field 18 takes the place of the airport name.
     */
    private void showAdepPlatesButton() {
        if (mCurrentFPlan.getAdep().compareTo("ZZZZ") == 0) {
            mBtnAdepPlates.setVisibility(View.GONE);
        }
        StringBuilder text = new StringBuilder();
        text.append(mCurrentFPlan.getAdep()).append(" ");
        text.append(
            mCurrentFPlan.getAdep().equalsIgnoreCase("ZZZZ") ?
                mCurrentFPlan.getField18().getDepCoordinate() :
                Db.getAirports().getNameByICAO(mCurrentFPlan.getAdep()));
        text.append(" PLATES");
        mBtnAdepPlates.setText(text.toString());
    }

    /**
     * Same labelling for the destination, using the destination coordinate from field 18 when ADES
     * is ZZZZ.
     */
    private void showAdesPlatesButton() {
        if (mCurrentFPlan.getAdes().compareTo("ZZZZ") == 0) {
            mBtnAdesPlates.setVisibility(View.GONE);
        }
        StringBuilder text = new StringBuilder();
        text.append(mCurrentFPlan.getAdes()).append(" ");
        text.append(
            mCurrentFPlan.getAdes().equalsIgnoreCase("ZZZZ") ?
                mCurrentFPlan.getField18().getDestCoordinate() :
                Db.getAirports().getNameByICAO(mCurrentFPlan.getAdes()));
        text.append(" PLATES");
        mBtnAdesPlates.setText(text.toString());
    }

    /**
     * Binds every header control to the views of the given header and sets its listener. Most
     * lookups are null-checked because the briefing-only header omits some views. The plates
     * buttons are not null-checked, so every header layout must contain them. It ends with
     * initUIControls, which sets visibility from the plan.
     */
    private void initButtons(View view) {
        mTvUploadRoot = view.findViewById(R.id.frg_briefing_upload_doc_root);
        View tvUpload = view.findViewById(R.id.frg_briefing_upload_doc);
        if (tvUpload != null) {
            tvUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.showUploadDocActionsDialog(getFragmentManager(), new UploadDocDialogFragment.ActionListener() {
                        @Override
                        public void onActionChooseFile() {
                            // Offers only local PDF files through a system chooser.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("application/pdf");
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent = Intent.createChooser(intent, getString(R.string.lbl_intent_chooser_choose_file));
                            startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
                        }

                        @Override
                        public void onActionPhotoLibrary() {
                            // Picks an image from the shared external image store.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent = Intent.createChooser(intent, getString(R.string.lbl_intent_chooser_choose_photo));
                            startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
                        }

                        @Override
                        public void onActionTakePhoto() {
                            // The presenter creates the output file URI before the camera starts;
                            // the upload happens in onActivityResult once the photo is taken.
                            Uri uri = mUploadDocumentPresenter.actionPrepareCameraPhotoFile();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Set the file path to the Intent
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.lbl_intent_chooser_take_photo));
                            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                        }

                        @Override
                        public void onActionCancel() {
                            // do nothing
                        }
                    });
                }
            });
        }

        mTvEdit = view.findViewById(R.id.frg_briefing_pack_edit);
        if (mTvEdit != null) {
            mTvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chooser between the map-based quick editor and the enhanced web editor.
                    final AppCompatDialog dialog = new AppCompatDialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dlg_plan_edit_chooser);
                    dialog.findViewById(R.id.dlg_plan_edit_chooser_edit_on_map).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The map editor opens by local key, so it also works for plans that
                            // have no server id.
                            mMainActivityListener.openQuickFile(mPlanPk);
                        }
                    });
                    dialog.findViewById(R.id.dlg_plan_edit_chooser_edit_on_map).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                    dialog.findViewById(R.id.dlg_plan_edit_chooser_enhanced_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The enhanced editor needs a connection and a server plan id and
                            // opens the plan as a draft. When it closes, a progress dialog is
                            // shown and a GetPlanByIdJob with the stored credentials is queued to
                            // fetch the plan again.
                            if (ConnectionDetector.isConnectedToInternet()) {
                                if (!TextUtils.isEmpty(mCurrentFPlan.getPlanId())) {
                                    ((MainActivity) getActivity()).open_flight_edit(
                                        "" + mCurrentFPlan.getPlanId(),
                                        "draft",
                                        new WebViewDialogFragment.OnCloseListener() {
                                            @Override
                                            public void onCloseClick() {
                                                DialogManager.showProgressDialogWithTitle(
                                                    getLifecycle().getCurrentState(),
                                                    getFragmentManager(),
                                                    App.getAppContext().getString(R.string.frg_qf_updating_flight)
                                                );
                                                App.getJobManager().addJobInBackground(new GetPlanByIdJob(
                                                    UserInfo.getInstance().getEmail(),
                                                    UserInfo.getInstance().getPasswd(),
                                                    mCurrentFPlan.getPlanId()
                                                ));
                                            }
                                        }
                                    );
                                }
                            } else {
                                onNoInternetConnection();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }

        mTvRefresh = view.findViewById(R.id.frg_briefing_pack_refresh);
        if (mTvRefresh != null) {
            mTvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshing is handed entirely to the presenter, which reports back through
                    // onRefreshingBriefingPack.
                    mBriefingPackPresenter.actionRefreshBriefingPack();
                }
            });
        }

        mTvFile = view.findViewById(R.id.frg_briefing_pack_file);
        if (mTvFile != null) {
            mTvFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drafts, by status or by stage, are filed through the doAction confirmation
                    // after a connection check; any other plan opens the quick-file editor in
                    // re-use mode.
                    if (mCurrentFPlan.getStatus().equalsIgnoreCase("draft")
                            || mCurrentFPlan.getStage().equalsIgnoreCase("draft")) {
                        if (ConnectionDetector.isConnectedToInternet()) {
                            doAction(ACTION_FILE);
                        } else {
                            onNoInternetConnection();
                        }
                    } else {
                        mMainActivityListener.openQuickFileReuse(mPlanPk);
                    }
                }
            });
        }

        mTvExport = view.findViewById(R.id.frg_briefing_pack_export);
        if (mTvExport != null) {
            mTvExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Export works only online. Each format button runs Export with the plan id,
                    // both airports, the user email, the password from MainActivity's userInfo and
                    // its format code, then closes the dialog.
                    if (ConnectionDetector.isConnectedToInternet()) {
                        // custom dialog
                        final Dialog dialog = new Dialog(getContext(), R.style.FullHeightDialog);
                        dialog.setContentView(R.layout.dlg_export);
                        Button btnGarmin = dialog.findViewById(R.id.dlg_export_garmin);
                        btnGarmin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Export(
                                        getContext(),
                                        mCurrentFPlan.getPlanId(),
                                        mCurrentFPlan.getAdep(),
                                        mCurrentFPlan.getAdes(),
                                        mUserEmail,
                                        ((MainActivity) getActivity()).userInfo.getPasswd(),
                                        GARMIN)
                                        .execute();
                                dialog.dismiss();
                            }
                        });
                        final Button btnAvmap = dialog.findViewById(R.id.dlg_export_avmap);
                        btnAvmap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Export(
                                    getContext(),
                                    mCurrentFPlan.getPlanId(),
                                    mCurrentFPlan.getAdep(),
                                    mCurrentFPlan.getAdes(),
                                    mUserEmail,
                                    ((MainActivity) getActivity()).userInfo.getPasswd(),
                                    AVAM).execute();
                                dialog.dismiss();
                            }
                        });
                        Button gpx = dialog.findViewById(R.id.dlg_export_gpx);
                        gpx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Export(
                                    getContext(),
                                    mCurrentFPlan.getPlanId(),
                                    mCurrentFPlan.getAdep(),
                                    mCurrentFPlan.getAdes(),
                                    mUserEmail,
                                    ((MainActivity) getActivity()).userInfo.getPasswd(),
                                    GPX).execute();
                                dialog.dismiss();
                            }
                        });
                        LinearLayout btnCancel = dialog.findViewById(R.id.dlg_export_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        onNoInternetConnection();
                    }
                }
            });
        }

        mTvDeleteFlight = view.findViewById(R.id.frg_briefing_pack_delete_flight);
        if (mTvDeleteFlight != null) {
            mTvDeleteFlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFlight();
                }
            });
        }

        mTvDeleteBriefingPack = view.findViewById(R.id.frg_briefing_pack_delete_briefing_pack);
        if (mTvDeleteBriefingPack != null) {
            mTvDeleteBriefingPack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting the pack goes through doAction with ACTION_DELETE, the only action
                    // that doAction allows offline.
                    doAction(ACTION_DELETE);
                }
            });
        }

        mTvCancel = view.findViewById(R.id.frg_briefing_pack_cancel);
        if (mTvCancel != null) {
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the flight confirms through doAction with ACTION_CANCEL, which
                    // leads to doCancel.
                    doAction(ACTION_CANCEL);
                }
            });
        }

        mTvDelay = view.findViewById(R.id.frg_briefing_pack_delay);
        if (mTvDelay != null) {
            mTvDelay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delay, completed, close, depart and forward all follow the same rule: they
                    // need a connection and a server plan id, then open the delay dialog with
                    // their action code.
                    if (ConnectionDetector.isConnectedToInternet()) {
                        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())) return;
                        showDelayDialog(mCurrentFPlan.getPlanId(), ACTION_DELAY);
                    } else {
                        onNoInternetConnection();
                    }
                }
            });
        }

        mTvCompleted = view.findViewById(R.id.frg_briefing_pack_completed);
        if (mTvCompleted != null) {
            mTvCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConnectionDetector.isConnectedToInternet()) {
                        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())) return;
                        showDelayDialog(mCurrentFPlan.getPlanId(), ACTION_COMPLETED);
                    } else {
                        onNoInternetConnection();
                    }
                }
            });
        }
        mTvClose = view.findViewById(R.id.frg_briefing_pack_close);
        if (mTvClose != null) {
            mTvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConnectionDetector.isConnectedToInternet()) {
                        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())) return;
                        showDelayDialog(mCurrentFPlan.getPlanId(), ACTION_CLOSE);
                    } else {
                        onNoInternetConnection();
                    }
                }
            });
        }

        mTvDepart = view.findViewById(R.id.frg_briefing_pack_departure);
        if (mTvDepart != null) {
            mTvDepart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConnectionDetector.isConnectedToInternet()) {
                        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())) return;
                        onShowDepartDialog(mCurrentFPlan.getPlanId());
                    } else {
                        onNoInternetConnection();
                    }
                }
            });
        }

        View tvForward = view.findViewById(R.id.frg_briefing_pack_forward);
        if (tvForward != null) {
            tvForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bringForward();
                }
            });
        }

        // Container for controls that apply only to active flights; its visibility is set by
        // showActiveFlightsControls.
        mLlActiveFlightControls = view.findViewById(R.id.frg_briefing_pack_active_controls);

        // The route button opens the briefing chart by local key; its label is built by
        // initRouteButton.
        mBtnShowRoute = view.findViewById(R.id.frg_briefing_pack_show_route);
        if (mBtnShowRoute != null) {
            mBtnShowRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).open_chart_briefing_pack(mPlanPk);
                }
            });
        }

        mTvServices = view.findViewById(R.id.frg_briefing_pack_services);
        if (mTvServices != null) {
            mTvServices.setOnClickListener(this);
        }

        // Logs entry; it is hidden further down when there is no server plan id, because the logs
        // screen needs one.
        TextView tvIcaoLogs = view.findViewById(R.id.frg_briefing_pack_nfl);
        if (tvIcaoLogs != null) {
            tvIcaoLogs.setOnClickListener(this);
        }

        mBtnAdesPlates = view.findViewById(R.id.frg_briefing_pack_airport_ades);
        mBtnAdesPlates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirport(mCurrentFPlan.getAdes());
            }
        });

        mBtnAdepPlates = view.findViewById(R.id.frg_briefing_pack_airport_adep);
        mBtnAdepPlates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirport(mCurrentFPlan.getAdep());
            }
        });

        if (mCurrentFPlan == null || TextUtils.isEmpty(mCurrentFPlan.getPlanId())){
            tvIcaoLogs.setVisibility(View.GONE);
        }
        // Runs last because it reads every field bound above.
        initUIControls();
    }

    /**
     * Builds the label of the route button.
     */
    private void initRouteButton() {
        String route;
        SharedPreferencesManager spManager = SharedPreferencesManager.getInstance(App.getAppContext());
        // When the custom-waypoint preference equals 1, the route is parsed and its database
        // waypoints are rewritten as coordinates; any other value uses the stored route text.
        if (spManager.getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID)
            .getInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", 0) == 1) {//check if custom waypoint selected in settings
            Pair<IRoutePoint, String> depAirport = getAirportInfo(
                mCurrentFPlan.getAdep(),
                mCurrentFPlan.getField18().getDepCoordinate()
            );
            Pair<IRoutePoint, String> destAirport = getAirportInfo(
                mCurrentFPlan.getAdes(),
                mCurrentFPlan.getField18().getDestCoordinate()
            );
            // The endpoints surround the route, for example "EGLL " + "DCT" + " LFPG"; for a ZZZZ
            // endpoint, its coordinate text takes the place of the code.
            String routeStr = depAirport.second + " " + mCurrentFPlan.getRoute() + " " +
                destAirport.second;
            RouteParser.RouteParseResult model = new RouteParserImpl().parseRoute(
                depAirport.first,
                destAirport.first,
                RouteParser.FlightRuleType.fromCode(mCurrentFPlan.getRules()),
                routeStr
            );
            // replace database waypoints with coordinates
            CoordinatesUtilsKt.convertWaypointsBDToCoordinates(model);
            route = model.getRouteString();
        } else {
            route = mCurrentFPlan.getRoute();
        }
        // Seconds are trimmed from the route, which is then shown after a grey "ROUTE:" prefix in
        // white via HTML.
        route = Utils.trimSecondsFromRoute(route);
        String routeBtnTxt = "<font color='#7d7d7d'>ROUTE: </font> <font color='#ffffff'>" + route + "</font>";
        mBtnShowRoute.setText(Html.fromHtml(routeBtnTxt));
    }


    /**
     * Services are offered for active flights and for drafts, whether by status or by stage.
     */
    private void showServicesButton() {
        if (mTvServices == null) return;
        if (mCurrentFPlan.getStatus().equalsIgnoreCase("active") ||
            mCurrentFPlan.getStatus().equalsIgnoreCase("draft") ||
            mCurrentFPlan.getStage().equalsIgnoreCase("draft")) {
            mTvServices.setVisibility(View.VISIBLE);
        } else {
            mTvServices.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the initial state of every header control. initRouteButton and the plates methods need
     * the buttons bound in initButtons, and initProgress creates the mProgress that doAction and
     * its confirmation use.
     */
    private void initUIControls() {
        showEditButton();
        showFileButton();
        showCompletedButton();
        showCancelButton();
        showDelayButton();
        showCloseButton();
        showLandedButton();
        showExportButton();
        initRouteButton();
        showAdepPlatesButton();
        showAdesPlatesButton();
        initListView();
        showActiveFlightsControls();
        initProgress();
        showServicesButton();
    }

    private void initProgress() {
        mProgress = new ProgressDialog(getContext());
    }

    /**
     * In the last clause && binds tighter than ||, so the rule is: online, has a plan id, not
     * active, and either (neither favourite nor archive) or stage draft; for example, status
     * "archive" with stage "draft" shows the button.
     */
    private void showEditButton() {
        if (mTvEdit == null) return;
        if (ConnectionDetector.isConnectedToInternet() && !TextUtils.isEmpty(mCurrentFPlan.getPlanId()) &&
            !mCurrentFPlan.getStatus().equalsIgnoreCase("active") &&
            (
                !mCurrentFPlan.getStatus().equalsIgnoreCase("favourite") &&
                    !mCurrentFPlan.getStatus().equalsIgnoreCase("archive") ||
                    mCurrentFPlan.getStage().equalsIgnoreCase("draft")
            )) {
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            mTvEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same status and stage rule as the edit button, without the connection check.
     */
    private void showCompletedButton() {
        if (mTvCompleted == null) return;
        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())){
            mTvCompleted.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mCurrentFPlan.getPlanId()) &&
            !mCurrentFPlan.getStatus().equalsIgnoreCase("active") &&
            (
                !mCurrentFPlan.getStatus().equalsIgnoreCase("favourite") &&
                    !mCurrentFPlan.getStatus().equalsIgnoreCase("archive") ||
                    mCurrentFPlan.getStage().equalsIgnoreCase("draft")
            )) {
            mTvCompleted.setVisibility(View.VISIBLE);
        } else {
            mTvCompleted.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden without a server plan id or while active. Otherwise it is labelled "file" for drafts
     * and "re-use", matching the click handler's two branches.
     */
    private void showFileButton() {
        if (mTvFile == null) return;
        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())){
            mTvFile.setVisibility(View.GONE);
        } else if (mCurrentFPlan.getStatus().equalsIgnoreCase("active")) {
            mTvFile.setVisibility(View.GONE);
        } else {
            mTvFile.setVisibility(View.VISIBLE);
            if (mCurrentFPlan.getStatus().equalsIgnoreCase("draft") ||
                mCurrentFPlan.getStage().equalsIgnoreCase("draft")) {
                mTvFile.setText(R.string.lbl_text_file);
            } else {
                mTvFile.setText(R.string.lbl_text_re_use);
            }
        }
    }

    private void showCloseButton() {
    }

    /**
     * Cancel and delay stay visible only while the plan has no ATOT.
     */
    private void showCancelButton() {
        if (mTvCancel == null) return;
        if (TextUtils.isEmpty(mCurrentFPlan.getATOT())) {
            mTvCancel.setVisibility(View.VISIBLE);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }
    }

    private void showDelayButton() {
        if (mTvDelay == null) return;
        if (TextUtils.isEmpty(mCurrentFPlan.getATOT())) {
            mTvDelay.setVisibility(View.VISIBLE);
        } else {
            mTvDelay.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new adapter from the sorted documents on each call, so it must run before anything
     * that reads mAdapter; the label rule matches refreshDocumentList.
     */
    private void showRefreshButton() {
        if(TextUtils.isEmpty(mCurrentFPlan.getPlanId())){
            mTvRefresh.setVisibility(View.GONE);
        }
        else {
            mTvRefresh.setVisibility(View.VISIBLE);
        }
        List<PlanDoc> list = Db.getBriefingPackDocsSQL().getBriefingPackDocs(getPlanIdOrPlanPk());
        list = BPComparatorUtil.applySortingPriority(list);
        mAdapter = new BPDocumentsAdapter(getContext(), R.layout.item_flight_plan, list);
        mListView.setAdapter(mAdapter);
        mTvRefresh.setText(list.size() > 0 ? R.string.lbl_refresh : R.string.lbl_view_briefing);
    }

    /**
     * The active-flight container is visible only when the status is "active", ignoring case.
     */
    private void showActiveFlightsControls() {
        if (mCurrentFPlan.getStatus().equalsIgnoreCase("active")) {
            mLlActiveFlightControls.setVisibility(View.VISIBLE);
        } else {
            mLlActiveFlightControls.setVisibility(View.GONE);
        }
    }

    /**
     * Hides close while the current time is before the EOBT on the DOF. It never sets the button
     * visible, and when no time can be built it leaves the visibility as it was.
     */
    private void showLandedButton() {
        if (mTvClose == null) return;
        Calendar eobt = Utils.getTimeFromEOBTAndDOF(mCurrentFPlan.getDOF(), mCurrentFPlan.getEOBT());
        if (eobt == null) return;
        long eobtMillis = eobt.getTimeInMillis();
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() < eobtMillis) {
            mTvClose.setVisibility(View.GONE);
        }
    }

    /**
     * Export is hidden when the plan has no server plan id.
     */
    private void showExportButton() {
        if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())|| TextUtils.isEmpty(mCurrentFPlan.getPlanId())){
            mTvExport.setVisibility(View.GONE);
        } else {
            mTvExport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirms and then runs file, delete-pack or cancel. Every action except delete needs a
     * connection. Filing is refused when the EOBT on the DOF is not in the future.
     */
    private void doAction(int actionFile) {
        if (actionFile != ACTION_DELETE && !ConnectionDetector.isConnectedToInternet()) {
            onNoInternetConnection();
            return;
        }
        // The DOF is read as YYMMDD and the EOBT as HHMM; for example, DOF "240315" with EOBT
        // "0930" gives 2024, month index 2 (Calendar months start at 0), day 15, 09:30 GMT.
        String dofYear  = mCurrentFPlan.getDOF().substring(0,2);
        String dofMonth = mCurrentFPlan.getDOF().substring(2,4);
        String dofDay   = mCurrentFPlan.getDOF().substring(4,6);
        String eobtHour = mCurrentFPlan.getEOBT().substring(0,2);
        String eobtMin  = mCurrentFPlan.getEOBT().substring(2,4);

        // eobtGMT is the same object as nowGMT, so nowMillis must be read before the fields are
        // set; seconds and milliseconds keep their current values.
        final Calendar nowGMT = Calendar.getInstance();
        nowGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        long nowMillis = nowGMT.getTimeInMillis();
        Calendar eobtGMT = nowGMT;
        eobtGMT.set(Calendar.YEAR,Integer.parseInt("20" + dofYear ));
        eobtGMT.set(Calendar.MONTH,Integer.parseInt(dofMonth) - 1);
        eobtGMT.set(Calendar.DATE,Integer.parseInt(dofDay));
        eobtGMT.set(Calendar.HOUR_OF_DAY,Integer.parseInt(eobtHour));
        eobtGMT.set(Calendar.MINUTE,Integer.parseInt(eobtMin));

        // Only ACTION_FILE, ACTION_DELETE and ACTION_CANCEL reach this method, and they map to
        // ordinals 0, 1 and 2.
        final ACTION action = ACTION.values()[actionFile];
        // Only filing has a time check: an EOBT at or before now shows a toast instead of the
        // dialog.
        if (eobtGMT.getTimeInMillis() <= nowMillis && action.equals(ACTION.FILE)) {
            toast(R.string.msg_fpl_time_in_future);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.ProgressTheme));

            builder.setPositiveButton(R.string.lbl_yes_upp, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The progress dialog shows on confirmation and is dismissed by the matching
                    // result handler.
                    mProgress.show();
                    processAction(action);
                }
            });

            builder.setNegativeButton(R.string.lbl_no_upp, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // Besides returning the confirmation text, this sets the progress dialog's message, so
            // it must run before the progress dialog can be shown.
            String message = getMessageForAction(action);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Returns the confirmation question and sets up mProgress as a side effect. Delete-pack asks
     * with one string and shows a separate "deleting" message during progress. All three enum
     * values are handled.
     */
    private String getMessageForAction(ACTION action) {
        String info = "";
        switch(action) {
            case FILE:
                info = App.getAppContext().getString(R.string.msg_filing_flight);
                mProgress.setMessage(info);
                break;
            case CANCEL:
                info = App.getAppContext().getString(R.string.msg_cancelling_flight);
                mProgress.setMessage(info);
                break;
            case DELETE_BRIEFING_PACK:
                info = App.getAppContext().getString(R.string.msg_delete_briefing_pack);
                mProgress.setMessage(App.getAppContext().getString(R.string.msg_deleting_briefing_pack));
                break;
        }
        // The progress dialog is indeterminate and its window is centred before it is ever shown.
        mProgress.setIndeterminate(true);
        //Place progress dialog at the center of current Activity
        mProgress.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        return info;
    }

    /**
     * File and cancel each queue a FileJob; delete-pack is handed to the briefing pack presenter.
     */
    private void processAction(ACTION action) {
        switch(action) {
        case FILE:
            doFile();
            break;
        case CANCEL:
            doCancel();
            break;
        case DELETE_BRIEFING_PACK:
            mBriefingPackPresenter.actionDeleteBriefingPack();
            break;
        }
    }

    private void doFile() {

        // The test-mode preference switches the request to the test filing type; it is off by
        // default.
        ApiFileRequest.FILING_TYPE filingType = SharedPreferencesManager.getInstance(
                getActivity()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).
                getBoolean("keyTestMode", false) ?
                ApiFileRequest.FILING_TYPE.test : ApiFileRequest.FILING_TYPE.normal;
        ApiFileFPLRequest req = new ApiFileFPLRequest.FPLRequestBuilder(mCurrentFPlan.getPlanId()).
        filingType(filingType).
                build();
        App.getJobManager().addJobInBackground(new FileJob(req));
    }

    private void doCancel() {
        ApiFileRequest.FILING_TYPE filingType = SharedPreferencesManager.getInstance(
                getActivity()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).
                getBoolean("keyTestMode", false) ?
                ApiFileRequest.FILING_TYPE.test : ApiFileRequest.FILING_TYPE.normal;
        // The cancellation uses the same filing-type rule, but builds a CNL request instead of an
        // FPL.
        ApiFileCNLRequest req = new ApiFileCNLRequest.CNLRequestBuilder(mCurrentFPlan.getPlanId()).
                filingType(filingType).
                build();
        App.getJobManager().addJobInBackground(new FileJob(req));
    }

    @Subscribe
    public void onEvent(final EditPlanFinishedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(PlanDataUtils.comparePlans(event.getApiResponsePlanEdit().getPlanEditData().getPlanData(),mCurrentFPlan) ){
                        mCurrentFPlan = event.getApiResponsePlanEdit().getPlanEditData().getPlanData().clone();
                        showFlightInfo(mInflater);
                        showBriefingPackButtons();
                        mDepartButtonPresenter.updatePlanData(mCurrentFPlan.getFlightType(), mCurrentFPlan.getATOT(),
                                mCurrentFPlan.getField18(), mCurrentFPlan.getStatus());
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the plan-dependent visibility and the document list. Unlike initUIControls, it
     * does not rebuild the route label, the plates labels, the list click handler, the progress
     * dialog or the services entry.
     */
    private void showBriefingPackButtons() {
        showRefreshButton();
        showDeleteButton();
        showEditButton();
        showFileButton();
        showCompletedButton();
        showCancelButton();
        showDelayButton();
        showCloseButton();
        showLandedButton();
        showExportButton();
    }

    /**
     * Returns the route point for an endpoint together with the text to put in the route string.
     * For ZZZZ, the coordinate is parsed and replaced by a nearby airport point when one is found,
     * and the coordinate text is used as the token.
     */
    private Pair<IRoutePoint, String> getAirportInfo(String adep, String depCoordinate) {
        IRoutePoint depAirportPart;

        if (TextUtils.equals("ZZZZ", adep)) {
            depAirportPart = CoordinateRoutePartCreator.Companion.parsePoint(depCoordinate);
            AirportRoutePart nearestAirport = getZZZZAirportByLocation(depAirportPart);
            if (nearestAirport != null) {
                depAirportPart = AirportRoutePartCreator.Companion.toAirportPart(nearestAirport);
            }
            // The ZZZZ code is replaced by the coordinate text so the parser receives the
            // position.
            adep = depCoordinate;
        } else {
            Airport depAirport = Db.getRouteParserSQL().parseAirport(adep);
            // An ICAO code not in the database yields a null point.
            depAirportPart = depAirport != null ? AirportRoutePartCreator.Companion.toAirportPart(depAirport) : null;
        }
        return new Pair<IRoutePoint, String>(depAirportPart,adep);
    }

    /**
     * Looks up the nearest airport to the point with fixed tolerances; it may return null, which
     * getAirportInfo handles by keeping the coordinate point.
     */
    private AirportRoutePart getZZZZAirportByLocation(IRoutePoint point) {
        return Db.getAirports().getNearestAirportByLocation(point.getLocation(), 0.025, 0.025, 0.025f);
    }

    /**
     * Bring-forward follows the same connection and plan-id rule as delay, with the ACTION_FWD
     * code.
     */
    private void bringForward() {
        if (ConnectionDetector.isConnectedToInternet()) {
            if (TextUtils.isEmpty(mCurrentFPlan.getPlanId())) return;
            showDelayDialog(mCurrentFPlan.getPlanId(), ACTION_FWD);
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * When offline, a notice is shown and the deletion still goes ahead locally through
     * doDeleteFlight.
     */
    private void deleteFlight() {
        DialogManager.showDeleteFlightConfirmationDialog(getFragmentManager(), R.string.lbl_delete_flight_title, new DeleteFlightConfirmationDialog.ActionListener() {
            @Override
            public void onActionDelete() {
                if (!ConnectionDetector.isConnectedToInternet()) {
                    DialogManager.showNoInternetConnectionNewDialog(getFragmentManager(), getString(R.string.msg_flight_delete_offline));
                }
                doDeleteFlight();
            }
        });
    }

    private void doDeleteFlight() {
        // A plan that has a server id, or any plan when online, is only marked for deletion. An
        // offline plan without a server id is removed from the database at once.
        if (ConnectionDetector.isConnectedToInternet() || !TextUtils.isEmpty(mCurrentFPlan.getPlanId())) {
            // mark flight for delete
            Db.getFlightPlanSQL().markFlightForDelete(mPlanPk);
        } else {
            // delete flight from database
            Db.getFlightPlanSQL().deleteFlight(mPlanPk);
        }
        // Returns to the flights list. Without an activity but with a context, MainActivity is
        // started with CLEAR_TOP.
        if (getActivity() != null) {
            ((MenuNavigation) getActivity()).actionOpenFlights();
        } else if (getContext() != null) {
            Intent i = new Intent(getContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Dismisses the local filing and cancel progress dialog only if it exists and is showing.
     */
    private void hideProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Closes the refresh popup only if it exists and is showing, so repeated calls are harmless.
     */
    private void hideDialog() {
        if (mAirportDialog != null && mAirportDialog.isShowing()) {
            mAirportDialog.dismiss();
        }
    }

    /**
     * Opens airport details by the airport's URN; an ICAO code not in the database does nothing.
     */
    private void openAirport(String icao) {
        Airport depAirport = Db.getAirports().getAirportByICAO(icao);
        if (depAirport != null) {
            Intent i = new Intent(getActivity(), AirportDetailsActivity.class);
            i.putExtra("BUNDLE_KEY_AIRPORT", depAirport.getUrn());
            startActivity(i);
        }
    }

    /**
     * Shared entry to the delay dialog; the action code tells it which operation to perform on the
     * plan id.
     */
    private void showDelayDialog(String planId, int action) {
        DialogManager.showDelayDialog(getFragmentManager(), planId, action);
    }

    /**
     * The ordinal order must stay FILE, DELETE_BRIEFING_PACK, CANCEL, because doAction indexes
     * values() with the ACTION_FILE, ACTION_DELETE and ACTION_CANCEL codes.
     */
    public enum ACTION {
        FILE,
        DELETE_BRIEFING_PACK,
        CANCEL;
    }

    /**
     * Dismisses the upload progress fragment, which is separate from mProgress; it does nothing
     * until an upload has started.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
