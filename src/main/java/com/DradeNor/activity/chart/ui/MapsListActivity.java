/*
 * Shows the list of charts, lets the user search, refresh, download and delete them, and reflects
 * live download progress for each row. The activity is the passive view for
 * ChartsListPresenterImpl. User actions go to the presenter as action* calls, and the presenter
 * calls back through the ChartsListView methods with loaded data, fetch status, confirmation
 * dialogs that carry an OnActionCallback, and download task state changes. A BriefingOnlyPresenter
 * switches the presenter's purchased-only and show-expired filters and then reloads the list. The
 * presenter's event subscription is tied to onStart and onStop. The adapter is created lazily on
 * the first onChartsLoaded, so every download state callback ignores events until that point.
 */
package com.DradeNor.activity.chart.ui;

import lorrevio.App;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DradeNor.R;
import com.DradeNor.Utils;
import com.DradeNor.activity.chart.core.ChartsListPresenter;
import com.DradeNor.activity.chart.core.ChartsListPresenterImpl;
import com.DradeNor.activity.chart.core.ChartsListView;
import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.activity.chart.utils.ShopItemUtils;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.DradeNor.utils.PermissionUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import com.google.common.collect.BiMap;

import utils.LogUtils;

/**
 * Screen that implements three roles at once: the chart list view, the pull-to-refresh listener
 * and the briefing-only mode listener.
 */
public class MapsListActivity extends AppCompatActivity implements ChartsListView,
        SwipeRefreshLayout.OnRefreshListener, BriefingOnlyView {

    public static final String TAG = MapsListActivity.class.getSimpleName();
    /**
     * Intent extra that chooses the purchased-only filter at launch. onBriefingOnlyModeDisabled
     * reads it again to restore that choice.
     */
    public static final String BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED = "BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED";

    /**
     * Request code passed to requestPermissions, and the only code that onRequestPermissionsResult
     * acts on.
     */
    public static final int REQUEST_ACCESS_EXTERNAL_STORAGE = 120;

    public ChartsListPresenter mPresenter;
    /**
     * Stays null until the presenter delivers the first list. Download callbacks and
     * onChartsLoaded test it for that reason.
     */
    public ChartsListAdapter mAdapter;
    public BriefingOnlyPresenter mBriefingOnlyPresenter;

    /**
     * Set when delete mode starts the contextual action bar. onSelectionChanged writes the
     * selected count into its title.
     */
    public ActionMode mActionMode;
    /**
     * Holds the single confirmation dialog currently shown. Each new dialog first dismisses the
     * previous one through hideActionDialog, and onFinished also dismisses it.
     */
    public AlertDialog mActionDialog;
    public MenuItem mDeleteMenuItem;
    public Menu mOptionsMenu;
    /**
     * Taken from the action-mode menu in onPrepareActionMode, so it is null until the action bar
     * has been prepared once.
     */
    public MenuItem mSelectAllMenuItem;
    public MenuItem mSearchMenuItem;
    public SearchView mSearchView;

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mRecyclerView;
    public View mContentLoadingProgressRoot;

    /**
     * Drives the contextual action bar used for multi-select delete. The title holds the
     * selected-item count, and the select-all item toggles between all and none.
     */
    public final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The title starts at zero selected items. onSelectionChanged replaces it with the
            // live count.
            mode.setTitle("0");
            mode.getMenuInflater().inflate(R.menu.menu_charts_list_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Pull-to-refresh is blocked while items are being selected, so a reload cannot
            // replace the list under the selection. onDestroyActionMode turns it back on.
            mSwipeRefreshLayout.setEnabled(false);
            // Position 1 of menu_charts_list_action_mode is taken to be the select-all entry.
            // Reordering that menu resource would break this lookup.
            mSelectAllMenuItem = menu.getItem(1);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_charts_list_action_mode_delete: {
                    // The first press while not yet in delete mode only enters delete mode. The
                    // press after that hands the adapter's selected items to the presenter, which
                    // answers through onDeleteSelectedCharts or onDeleteNoSelectedCharts.
                    if (mPresenter.isDeleteMode()) {
                        mPresenter.actionDeleteSelectedCharts(mAdapter.getSelectedItems());
                    } else {
                        setDeleteMode(true);
                        mDeleteMenuItem.setTitle(R.string.action_edit);
                    }
                    return true;
                }

                case R.id.menu_charts_list_action_mode_select_all: {
                    // A checked item means the next press selects everything, and an unchecked
                    // item means the next press clears the selection. onSelectionChanged keeps
                    // this state matched to the real selection.
                    if (mSelectAllMenuItem.isChecked()) {
                        setSelectAllMenuChecked(false);
                        mAdapter.toggleSelectAll();
                    } else {
                        mSelectAllMenuItem.setChecked(true);
                        mAdapter.toggleSelectNone();
                    }
                    return true;
                }

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving the action bar by any route, whether the back arrow or the end of a delete,
            // restores the normal toolbar, re-enables refresh, clears delete mode and reloads the
            // list with the delete-only filter removed.
            mDeleteMenuItem.setTitle(R.string.action_edit);
            mSwipeRefreshLayout.setEnabled(true);
            setDeleteMode(false);
            mPresenter.actionLoadChartList();
            getSupportActionBar().show();
        }
    };

    @Override
    public void onBriefingOnlyModeDisabled() {
        // Returns the purchased-only filter to the launch choice from the intent extra (false when
        // absent) and shows expired charts again.
        mPresenter.setModePurchasedOnly(getIntent().getBooleanExtra(BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED, false));
        mPresenter.setModeShowExpired(true);
        mPresenter.actionLoadChartList();
    }

    @Override
    public void onBriefingOnlyModeEnabled() {
        // Briefing-only mode forces the list to purchased, non-expired charts. Each mode change
        // reloads immediately.
        mPresenter.setModePurchasedOnly(true);
        mPresenter.setModeShowExpired(false);
        mPresenter.actionLoadChartList();
    }

    /**
     * Starts or finishes the action bar and then pushes the same flag to both the adapter and the
     * presenter, so the row rendering and the presenter's filter and delete handling agree.
     * Calling it with false requires mActionMode to have been started.
     */
    private void setDeleteMode(boolean isDeleteMode) {
        if (isDeleteMode) {
            mActionMode = startSupportActionMode(mActionModeCallback);
        } else {
            mActionMode.finish();
        }
        mAdapter.setModeDeletedMode(isDeleteMode);
        mPresenter.setModeDeletedOnly(isDeleteMode);
    }

    /**
     * Keeps the icon in step with the checked state. Checked shows the select-all icon, because
     * that is what the next press does.
     */
    private void setSelectAllMenuChecked(boolean isChecked) {
        mSelectAllMenuItem.setChecked(isChecked);

        if (isChecked) {
            mSelectAllMenuItem.setIcon(R.drawable._ic_action_select_all);
        } else {
            mSelectAllMenuItem.setIcon(R.drawable._ic_action_unselect_all);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_maps_list);
        // The toolbar from the layout becomes the support action bar, so getSupportActionBar is
        // non-null from here on.
        setSupportActionBar((Toolbar) findViewById(R.id.act_charts_list_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContentLoadingProgressRoot = findViewById(R.id.act_charts_list_progress);

        mSwipeRefreshLayout = findViewById(R.id.act_charts_list_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = findViewById(R.id.act_charts_list_recycler_view);
        // Change animations are turned off so that the frequent per-row updates from download
        // progress redraw in place instead of running a change animation on each update.
        final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // mAdapter is still null at this point. The real adapter is attached in onChartsLoaded
        // once data arrives.
        mRecyclerView.setAdapter(mAdapter);

        // The presenter receives the application context and this activity as its view. The
        // initial filter comes from the intent extra and defaults to all charts.
        mPresenter = new ChartsListPresenterImpl(getApplicationContext(), this);
        mPresenter.setModePurchasedOnly(getIntent().getBooleanExtra(BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED, false));
        mBriefingOnlyPresenter = new BriefingOnlyPresenter(App.getFeatureManager(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete entry stays hidden until onChartsLoaded reports that deletable items exist.
        // That is also why onChartsLoaded checks the item for null.
        getMenuInflater().inflate(R.menu.menu_charts_list, menu);
        mOptionsMenu = menu;
        mDeleteMenuItem = menu.findItem(R.id.menu_charts_list_delete);
        mDeleteMenuItem.setVisible(false);

        final MenuItem searchItem = menu.findItem(R.id.menu_charts_list_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Each keystroke re-filters through the presenter. Submit returns false, so the SearchView
        // keeps its default submit behaviour.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mPresenter.actionSearchChart(newText);
                return true;
            }
        });

        mSearchMenuItem = menu.findItem(R.id.menu_charts_list_search);
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        // The close button collapses search completely and restores the other toolbar items,
        // instead of only clearing the query text.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSearchView();
            }
        });
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowAsActions(mOptionsMenu, mSearchMenuItem, false);
            }
        });
        // While search is expanded, every other toolbar item moves to the overflow menu to make
        // room. On collapse, the search item and the others go back to always-shown.
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setShowAsActions(mOptionsMenu, item, false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                setShowAsActions(mOptionsMenu, item, true);
                return true;
            }
        });

        // The first list load happens here, after the delete menu item exists. onResume also
        // reloads, so the list can arrive before or after the menu is built.
        mPresenter.actionLoadChartList();

        return true;
    }

    /**
     * Collapses both the SearchView and its menu item, then returns the other items to the
     * toolbar.
     */
    private void collapseSearchView() {
        mSearchView.onActionViewCollapsed();
        mSearchMenuItem.collapseActionView();
        setShowAsActions(mOptionsMenu, mSearchMenuItem, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_charts_list_delete: {
                setDeleteMode(true);
                break;
            }
            case R.id.menu_charts_list_refresh: {
                onRefresh();
                break;
            }
            case android.R.id.home: {
                // When search is open, the up arrow closes the search instead of leaving the
                // screen.
                if (mSearchView.isIconified()) {
                    onBackPressed();
                } else {
                    mSearchView.setIconified(true);
                    collapseSearchView();
                }
                break;
            }
        }
        // Handled items still fall through to the superclass. Its return value is what reaches the
        // framework.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChartsLoaded(Pair<BiMap<Long, Integer>, List<ShopItemState>> items,
                               boolean showDeleteOptionsVisibility) {
        // The list can arrive before onCreateOptionsMenu has run, and in that case the delete item
        // does not exist yet.
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setVisible(showDeleteOptionsVisibility);
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Swaps the loading placeholder for the list on every delivery, including the first one.
        mContentLoadingProgressRoot.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        // The first delivery builds the adapter around the presenter and attaches it. Later
        // deliveries replace the data inside the same adapter, keeping the same instance that the
        // download callbacks update.
        if (mAdapter == null) {
            mAdapter = new ChartsListAdapter(this.getApplicationContext(), items, mPresenter);
            mAdapter.setHasStableIds(false);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.resetList(items);
        }
    }

    @Override
    public void onFetchChartListError(String message) {
        // Fetch errors appear as a long snackbar on the root content view with the presenter's
        // message text.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void onFetchChartListStarted(boolean invokedByUser) {
        // The spinner is shown whether or not the user started the fetch.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onFetchChartListFinished() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFetchChartListStopped() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A pull gesture or the refresh menu item asks the presenter to fetch from the network.
        // actionLoadChartList only reloads the local list.
        mPresenter.actionFetchChartList();
    }

    @Override
    public void onSelectionChanged(List<ShopItemState> items) {
        // Counts only. For example, selecting 3 rows sets the action bar title to "3".
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(items.size()));
        }
        if (mSelectAllMenuItem != null) {
            // With 5 rows, selecting all 5 unchecks select-all, so the next press clears.
            // Selecting 0 checks it, so the next press selects everything. Counts in between, such
            // as 3, leave the item as it is.
            if (mAdapter.getItemCount() == items.size()) {
                setSelectAllMenuChecked(false);
            } else if (items.size() == 0) {
                setSelectAllMenuChecked(true);
            }
        }
    }

    @Override
    public void onShowRequireConnection() {
        Toast.makeText(this, R.string.notification_charts_lost_connection_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotEnoughSpaceWarning() {
        Toast.makeText(getApplicationContext(), R.string.msg_not_enough_free_space, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUpdateChart(ShopItemState shopItemState, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();
        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_update_chart_title))
                .setMessage(getString(R.string.dlg_update_chart_message, shopItemState.getName()))
                .setPositiveButton(getString(R.string.dlg_update_chart_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPrimaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_update_chart_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSecondaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    @Override
    public void onReDownloadChart(ShopItemState shopItemState, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();

        String message;
        // A file size of zero uses the message variant without a size. Otherwise the size is
        // formatted by ShopItemUtils and placed before the chart name.
        if (shopItemState.getFileSize() == 0) {
            message = getString(R.string.dlg_redownload_chart_message_no_size, shopItemState.getName());
        } else {
            message = getString(R.string.dlg_redownload_chart_message,
                    ShopItemUtils.getProductFileSize(shopItemState.getFileSize()), shopItemState.getName());
        }

        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_redownload_chart_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dlg_redownload_chart_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPrimaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_redownload_chart_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSecondaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    @Override
    public void onDownloadChart(ShopItemState shopItemState, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();

        String message;
        // Same size rule as the re-download dialog: a zero size leaves the size out of the
        // message.
        if (shopItemState.getFileSize() == 0) {
            message = getString(R.string.dlg_download_chart_message_no_size, shopItemState.getName());
        } else {
            message = getString(R.string.dlg_download_chart_message,
                    ShopItemUtils.getProductFileSize(shopItemState.getFileSize()), shopItemState.getName());
        }

        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_download_chart_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dlg_download_chart_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPrimaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_download_chart_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the other dialogs, declining here only closes the dialog. The
                        // callback's secondary action is not called.
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    @Override
    @TargetApi(23)
    public void requestStoragePermissions(String[] permissions) {
        requestPermissions(permissions, REQUEST_ACCESS_EXTERNAL_STORAGE);
    }

    @Override
    public void onShowPageViewDialog(String htmlContent) {
        DialogManager.showWebViewDialog(getSupportFragmentManager(), htmlContent);
    }

    @Override
    public void onShowNoInternetConnection() {
        mSwipeRefreshLayout.setRefreshing(false);
        // The refresh spinner is stopped first, so it does not keep running behind the dialog. The
        // current lifecycle state is passed to DialogManager along with the fragment manager.
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
    }

    @Override
    public void onDeleteNoSelectedCharts() {
        Toast.makeText(this, R.string.msg_select_at_least_one_item, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteSelectedCharts(long totalFilesSize, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();

        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_delete_chart_title))
                .setMessage(getString(R.string.dlg_delete_chart_message, Utils.readableFileSize(totalFilesSize)))
                .setPositiveButton(getString(R.string.dlg_delete_chart_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming lets the presenter delete, then leaves delete mode, which
                        // finishes the action bar and reloads through onDestroyActionMode.
                        callback.onPrimaryActionClicked();
                        setDeleteMode(false);
                        mDeleteMenuItem.setTitle(R.string.action_edit);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_delete_chart_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSecondaryActionClicked();
                        // Cancelling keeps delete mode and the current selection so the user can
                        // adjust the selection and try again.
                        mDeleteMenuItem.setTitle(R.string.action_delete);
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    @Override
    public void onContinueChartDownloadingOnMobile(long totalSize, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();

        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_chart_continue_downloading_on_mobile_title))
                .setMessage(getString(R.string.dlg_chart_continue_downloading_on_mobile_message))
                .setPositiveButton(getString(R.string.dlg_chart_continue_downloading_on_mobile_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPrimaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_chart_continue_downloading_on_mobile_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSecondaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    @Override
    public void onContinueChartDownloadingOnWifi(long chartId, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();

        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_chart_continue_downloading_on_wifi_title))
                .setMessage(getString(R.string.dlg_chart_continue_downloading_on_wifi_message))
                .setPositiveButton(getString(R.string.dlg_chart_continue_downloading_on_wifi_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPrimaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_chart_continue_downloading_on_wifi_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSecondaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    @Override
    public void onStopChartDownloading(long chartId, ChartsListPresenter.OnActionCallback callback) {
        hideActionDialog();

        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_chart_stop_downloading_title))
                .setMessage(getString(R.string.dlg_chart_stop_downloading_message))
                .setPositiveButton(getString(R.string.dlg_chart_stop_downloading_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPrimaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_chart_stop_downloading_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSecondaryActionClicked();
                        dialog.dismiss();
                    }
                })
                .create();
        mActionDialog.show();
    }

    /**
     * Dismisses only when a dialog exists and is visible, so it is harmless to call before any
     * dialog has been created.
     */
    private void hideActionDialog() {
        if (mActionDialog != null && mActionDialog.isShowing()) {
            mActionDialog.dismiss();
        }
    }

    /**
     * A rejected task does not change any row. The event is only logged, and only once the list
     * exists.
     */
    @Override
    public void onRejected(@Nullable StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        LogUtils.LOGD(TAG, "onRejected");
    }

    /**
     * The task id from the state holder identifies which row the adapter redraws. The same lookup
     * is used for pause, cancel, stop, progress, finish and error.
     */
    @Override
    public void onStarted(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
        LogUtils.LOGD(TAG, "onStarted: " + state.getTaskId());
    }

    @Override
    public void onPaused(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
        LogUtils.LOGD(TAG, "onPaused: " + state.getTaskId());
    }

    @Override
    public void onCanceled(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
        LogUtils.LOGD(TAG, "onCanceled: " + state.getTaskId());
    }

    @Override
    public void onStopped(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
        LogUtils.LOGD(TAG, "onStopped: " + state.getTaskId());
    }

    /**
     * Progress events arrive often, so this handler updates the row without logging.
     */
    @Override
    public void onProgress(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
    }

    @Override
    public void onFinished(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        // A completed download also closes any open confirmation dialog, because its question may
        // no longer apply.
        mAdapter.updateItem(state.getTaskId(), state);
        hideActionDialog();
    }

    @Override
    public void onError(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);

        // state code 10: the download failed because the connection was lost
        if (state.getStateCode() == TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING) {
            Toast.makeText(this, getString(R.string.notification_charts_lost_connection_text), Toast.LENGTH_SHORT).show();
            return;
        }

        // For other errors, the task id is cast to int and used as the shop item id for the chart
        // name. No toast appears when the item is missing or has an empty name.
        ShopItem shopItem = Db.getShopItemsSQL().getShopItem((int) state.getTaskId());
        if (shopItem != null) {
            String chartName = shopItem.getName();
            if (!TextUtils.isEmpty(chartName)) {
                Toast.makeText(this, getString(R.string.msg_charts_list_error_during_chart_download, chartName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here and unsubscribing in onStop limits presenter events to the period when
        // the activity is visible.
        mPresenter.subscribeOnEvents();
        mBriefingOnlyPresenter.onStart();
    }

    @Override
    public void onBackPressed() {
        // When the main screen is not already running, it is launched first, so going back lands
        // there instead of leaving the app.
        if (!MainActivity.IS_RUNNING) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads the list from the presenter, so changes made while
        // the activity was away are shown.
        mPresenter.actionLoadChartList();
    }

    @Override
    public void onStop() {
        // Unsubscribes before super.onStop. This mirrors the subscribe order in onStart.
        mPresenter.unSubscribeFromEvents();
        mBriefingOnlyPresenter.onStop();
        super.onStop();
    }

    /**
     * Sets every item except the excluded one to always-shown or never-shown. It does nothing when
     * the menu or the item is still null, which is the case before the menu has been built.
     */
    private void setShowAsActions(Menu menu, MenuItem excludeMenuItem, boolean always) {
        if (menu == null || excludeMenuItem == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != excludeMenuItem) {
                item.setShowAsAction(always ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ACCESS_EXTERNAL_STORAGE: {
                boolean allPermissionsGranted = true;
                // Any single denial counts as failure. An empty result array, which Android
                // delivers when the request is interrupted, leaves the flag true, so nothing is
                // launched.
                for (int permission : grantResults) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                if (!allPermissionsGranted) {
                    // When any storage permission is denied, the user is sent to the screen where
                    // access can be granted.
                    PermissionUtils.startGrandAccessActivity(this);
                }
            }
        }
    }
}
