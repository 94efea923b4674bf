/*
 * Shows the data update screen: device and server AIRAC date and version, a list of data items
 * with per-item download state, and a floating button that reflects the overall update state.
 * onCreateView builds the views, a DataPresenterImpl bound to this view and a DataUpdateAdapter,
 * then starts a fetch. The presenter reports back through the DataView callbacks: the fetch
 * callbacks drive the swipe-refresh indicator and the list, the download callbacks update single
 * rows, and setState switches the button's look and action. Event subscription follows
 * onStart/onStop, and starting an update first checks storage permissions.
 */
package com.DradeNor.activity.data.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DradeNor.R;
import com.DradeNor.activity.data.DataPresenter;
import com.DradeNor.activity.data.DataPresenterImpl;
import com.DradeNor.activity.data.DataView;
import com.DradeNor.activity.data.OnActionCallback;
import com.DradeNor.activity.data.ZipMapItems;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.model.DataModel;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.utils.PermissionUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import static utils.LogUtils.LOGD;

@SuppressWarnings("WeakerAccess,unused")
public class DataFragment extends Fragment
        implements DataView, SwipeRefreshLayout.OnRefreshListener  {

    public static final String TAG = DataFragment.class.getSimpleName();

    /**
     * Child indexes of the ViewFlipper: the progress view is shown until the first fetch finishes,
     * then the list.
     */
    public static final int DISPLAYED_CHILD_PROGRESS = 0;

    public static final int DISPLAYED_CHILD_LIST = 1;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_ACCESS_EXTERNAL_STORAGE = 110;

    // =============================================================================================
    // Fields.
    // =============================================================================================

    public int mState;

    public TextView mTvAiracDataDevice;

    public TextView mTvAiracDataServer;

    public TextView mTvAiracVersionDevice;

    public TextView mTvAiracVersionServer;

    public ViewFlipper mViewFlipper;

    public SpinningFloatingActionButton mFab;

    public SwipeRefreshLayout mSwipeRefresh;

    public DataPresenter mPresenter;

    public DataUpdateAdapter mDataAdapter;

    // =============================================================================================
    // Private helper methods.
    // =============================================================================================

    private void actionExit() {
        // getActivity() is null once the fragment is detached, so exit is skipped then; otherwise
        // it goes through the activity's Back handling and its MainActivity logic.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void actionFetchData() {
        mPresenter.startFetchData();
    }

    /**
     * If a permission is still missing, a request is raised and the update is retried from
     * onRequestPermissionsResult instead of here.
     */
    private void actionStartUpdate() {
        if (!checkForRequestedPermissions()) {
            return;
        }

        mPresenter.startDataUpdate();
    }

    private void actionStopUpdate() {
        // Stops both the list fetch and the running data update, since either may be active when
        // the button is tapped.
        mPresenter.stopFetchData();
        mPresenter.stopDataUpdate();
    }

    /**
     * Button action for STATE_DATA_OK: leaves the screen.
     */
    public final View.OnClickListener mOnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionExit();
        }
    };

    /**
     * Button action for STATE_UPDATE_RUNNING: cancels the fetch and the update.
     */
    public final View.OnClickListener mOnProgressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionStopUpdate();
        }
    };

    /**
     * Button action for STATE_DATA_OUTDATED: starts the update, after the permission check.
     */
    public final View.OnClickListener mOnOutdatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionStartUpdate();
        }
    };

    private boolean checkForRequestedPermissions() {

        // Runtime permissions exist only from API 23; below that the manifest grants them and this
        // returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] requestedPermissions = PermissionUtils
                    .checkForRequestedPermissions(getContext(), getRequiredPermissions());
            // A non-null result is taken as the list of permissions still to request; null means
            // all are granted.
            if (requestedPermissions != null) {
                LOGD("permission", "permission for access storage is not granted");
                requestPermissions(requestedPermissions, REQUEST_ACCESS_EXTERNAL_STORAGE);
                return false;
            }
        }

        return true;
    }

    @NonNull
    private List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissions;
    }

    @NonNull
    public static DataFragment newInstance() {
        return new DataFragment();
    }

    private void setFloatingActionButtonColors(@NonNull FloatingActionButton fab,
                                               @ColorRes int bgTint,
                                               @DrawableRes int drwImgSrc) {

        // Without a context, as when detached, colors cannot be resolved, so the button keeps its
        // previous look.
        Context context = getContext();
        if (context == null) {
            return;
        }
        fab.setBackgroundTintList(ContextCompat.getColorStateList(context, bgTint));
        fab.setImageDrawable(ContextCompat.getDrawable(context, drwImgSrc));
    }

    /**
     * Assumes the host is an AppCompatActivity; the Up arrow enabled here arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void setToolBar(Toolbar toolbar) {
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // =============================================================================================
    // Public helper methods.
    // =============================================================================================

    @Override
    @Nullable
    public List<DataModelState> getDataList() {
        // The adapter is created in onCreateView, so before that there is no list and null is
        // returned.
        if (mDataAdapter == null) {
            return null;
        }

        return mDataAdapter.getDataList();
    }

    // =============================================================================================
    // Life circle. Overriding methods.
    // =============================================================================================

    @Override
    public void onActionDownloadDataItem(@NonNull DataModel item,
                                         final @NonNull OnActionCallback onActionCallback) {

        // Confirmation dialog; only the positive button runs the presenter's callback and marks
        // data outdated, while the negative button just dismisses.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dlg_data_update_download_file_title)
                .setMessage(getString(R.string.dlg_data_update_download_file_message,
                        ZipMapItems.getHumanReadableFileName(item.getName())))
                .setPositiveButton(
                        R.string.dlg_data_update_download_file_positive_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onActionCallback.onPrimaryActionClicked();
                                // Set after the callback so the button shows the download action
                                // again for the changed item.
                                setState(STATE_DATA_OUTDATED);
                            }
                        }
                )
                .setNegativeButton(R.string.dlg_data_update_download_file_negative_btn, null)
                .show();
    }

    @Override
    public void onActionReDownloadAllData(final @NonNull OnActionCallback onActionCallback) {
        // Same flow as the single-item dialog, but for all data and without a file name in the
        // message.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dlg_data_update_redownload_all_data_title)
                .setMessage(getString(R.string.dlg_data_update_redownload_all_data_message))
                .setPositiveButton(
                        R.string.dlg_data_update_download_file_positive_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onActionCallback.onPrimaryActionClicked();
                                setState(STATE_DATA_OUTDATED);
                            }
                        }
                )
                .setNegativeButton(R.string.dlg_data_update_download_file_negative_btn, null)
                .show();
    }

    @Override
    public void onActionReDownloadDataItem(@NonNull DataModel item,
                                           final @NonNull OnActionCallback onActionCallback) {

        // Same flow as onActionDownloadDataItem, with re-download wording.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dlg_data_update_redownload_file_title)
                .setMessage(getString(R.string.dlg_data_update_redownload_file_message,
                        ZipMapItems.getHumanReadableFileName(item.getName())))
                .setPositiveButton(
                        R.string.dlg_data_update_download_file_positive_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onActionCallback.onPrimaryActionClicked();
                                setState(STATE_DATA_OUTDATED);
                            }
                        }
                )
                .setNegativeButton(R.string.dlg_data_update_download_file_negative_btn, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_data, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_data, container, false);

        // extract views.
        mTvAiracDataDevice    = view.findViewById(R.id.frg_data_airac_date_device);
        mTvAiracDataServer    = view.findViewById(R.id.frg_data_airac_date_server);
        mTvAiracVersionDevice = view.findViewById(R.id.frg_data_airac_version_device);
        mTvAiracVersionServer = view.findViewById(R.id.frg_data_airac_version_server);
        mViewFlipper          = view.findViewById(R.id.frg_data_view_flipper);
        mFab                  = view.findViewById(R.id.frg_data_fab);
        mSwipeRefresh         = view.findViewById(R.id.swipe_refresh_data);
        // Pull-to-refresh calls onRefresh, which fetches the list again.
        mSwipeRefresh.setOnRefreshListener(this);

        // handle toolbar
        setToolBar(view.findViewById(R.id.frg_data_toolbar));

        // init presenter.
        mPresenter  = new DataPresenterImpl(getContext(), this);

        // init recyclerview.
        mDataAdapter = new DataUpdateAdapter(mPresenter, new ArrayList<>());
        final RecyclerView recyclerView = view.findViewById(R.id.frg_data_rv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mDataAdapter);
        recyclerView.addItemDecoration(new TopBottomDividerItemDecoration(getContext(),
                R.drawable.line_divider_drk_gray));

        // Change animations are turned off so the frequent updateItem calls from download progress
        // redraw rows in place instead of cross-fading them.
        SimpleItemAnimator itemAnimator =
                (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        // Shows the progress child until the first fetch result arrives.
        mViewFlipper.setDisplayedChild(DISPLAYED_CHILD_PROGRESS);

        // Fetch starts last, once presenter, adapter and views exist to take its callbacks.
        actionFetchData();

        return view;
    }

    @Override
    public void onDownloadDataItemCanceled(@NonNull StateHolder holder) {
        // All download callbacks forward the StateHolder to the row matching its task id; the null
        // check covers callbacks that arrive before onCreateView has built the adapter.
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onDownloadDataItemError(@NonNull StateHolder holder) {
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onDownloadDataItemFinished(@NonNull StateHolder holder) {
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onDownloadDataItemPaused(@NonNull StateHolder holder) {
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onDownloadDataItemProgress(@NonNull StateHolder holder) {
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onDownloadDataItemStarted(@NonNull StateHolder holder) {
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onDownloadDataItemStopped(@NonNull StateHolder holder) {
        if (mDataAdapter != null) {
            mDataAdapter.updateItem(holder.getTaskId(), holder);
        }
    }

    @Override
    public void onFetchDataError(String error) {
        // As with each fetch end callback, re-enables pull-to-refresh that onFetchDataStarted
        // disabled, and hides the spinner.
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setRefreshing(false);

        // A null or empty error shows nothing; only the product-not-available error is shown as
        // its own text, any other gets a generic message.
        if (!TextUtils.isEmpty(error)) {
            LOGD(TAG, "onFetchDataError: " + error);

            if (FetchDataStateJob.ERROR_PRODUCT_IS_NOT_AVAILABLE.equals(error)) {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.msg_data_error_during_update, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void onFetchDataFinished(@Nullable List<DataModelState> data) {
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setRefreshing(false);

        // A null or empty result keeps the rows already shown, but the list view is still
        // revealed.
        if ((data != null) && (data.size() > 0)) {
            mDataAdapter.setList(data);
        }

        mViewFlipper.setDisplayedChild(DISPLAYED_CHILD_LIST);
    }

    @Override
    public void onFetchDataNoInternetConnection() {
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setRefreshing(false);

        // The dialog's button leaves the screen, since without a fetch there is nothing to show.
        DialogManager.showNoInternetConnectionDialog(
                getLifecycle().getCurrentState(),
                getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        actionExit();
                    }
                }
        );
    }

    @Override
    public void onFetchDataStarted(boolean hint) {
        // Disabled while fetching so another pull cannot start a second fetch until a finished,
        // error, stopped or no-connection callback enables it again.
        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void onFetchDataStopped() {
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onNotEnoughFreeSpace() {
        // Only informs the user; the state and the button are left as they are.
        Toast.makeText(getContext(), R.string.msg_not_enough_free_space, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                actionExit();
                break;
            }
            case R.id.menu_data_redownload_all: {
                // A full re-download is refused while an update runs; the user gets a message
                // instead.
                if (mState != STATE_UPDATE_RUNNING) {
                    mPresenter.redownloadAllData();
                } else {
                    Toast.makeText(getContext(),
                            R.string.msg_data_update_is_already_running, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        // The item is handled here and then still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops the button's spinning while the screen is not in front; setState turns it on
        // again.
        mFab.setInProgress(false);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_data_redownload_all);
        // The re-download-all item is hidden each time the menu is prepared.
        item.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        actionFetchData();
        LOGD(TAG, "onRefresh");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case REQUEST_ACCESS_EXTERNAL_STORAGE: {

                // If grantResults is empty the loop does not run, the flag stays true, and the
                // update is started again, which repeats the permission check.
                boolean allPermitionsGranted = true;

                for (int permissionGrantResult : grantResults) {
                    if (permissionGrantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermitionsGranted = false;
                        break;
                    }
                }

                if (allPermitionsGranted) {
                    actionStartUpdate();
                } else {
                    // When any permission is refused, the user is sent to a screen to grant access
                    // by hand instead of being asked again here.
                    PermissionUtils.startGrandAccessActivity(getContext());
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the front, so rows reflect downloads
        // that changed while it was hidden.
        mPresenter.reloadDataList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unSubscribeFromEvents in onStop, so presenter events reach this view only
        // while it is started.
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onStartDataUpdateNoInternetConnection() {
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setRefreshing(false);

        // Unlike the fetch case, no exit action is given, so the user stays on the screen with the
        // current list.
        DialogManager.showNoInternetConnectionDialog(
                getLifecycle().getCurrentState(),
                getFragmentManager()
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.unSubscribeFromEvents();
    }

    @Override
    public void setAiracInfoDevice(String airacDate, String airacVersion) {
        mTvAiracDataDevice.setText(airacDate);
        mTvAiracVersionDevice.setText(airacVersion);
    }

    @Override
    public void setAiracInfoServer(String airacDate, String airacVersion) {
        mTvAiracDataServer.setText(airacDate);
        mTvAiracVersionServer.setText(airacVersion);
    }

    @Override
    public void setState(int state) {
        mState = state;
        // Each known state sets the button color, icon, spinning and click action, and whether
        // rows are clickable; e.g. STATE_UPDATE_RUNNING gives a grey close button that spins,
        // stops fetch and update when tapped, and locks the rows.
        switch (state) {
            case STATE_DATA_OK: {
                setFloatingActionButtonColors(mFab, R.color.color13_bright_green,
                        R.drawable._ic_action_check);
                mFab.setInProgress(false);
                mFab.setOnClickListener(mOnOkClickListener);
                mDataAdapter.setClickable(true);
                break;
            }
            case STATE_UPDATE_RUNNING: {
                setFloatingActionButtonColors(mFab, R.color.color4_dark_grey,
                        R.drawable._ic_action_close);
                mFab.setInProgress(true);
                mFab.setOnClickListener(mOnProgressClickListener);
                mDataAdapter.setClickable(false);
                break;
            }
            case STATE_DATA_OUTDATED: {
                setFloatingActionButtonColors(mFab, R.color.color6_blue,
                        R.drawable._ic_download);
                mFab.setInProgress(false);
                mFab.setOnClickListener(mOnOutdatedClickListener);
                mDataAdapter.setClickable(true);
                break;
            }
        }

        // Redraws every row so the new clickability applies to rows already shown.
        mDataAdapter.notifyDataSetChanged();
    }
}
