/*
 * Binds a list of DataModelState entries, each a server entry that may carry a nested local model,
 * to expandable rows that show a name, a status, server and local dates and download progress. On
 * each bind, the state from DataItemUtils.getState chooses the text, colours and progress shown
 * and, when rows are clickable, the listeners attached. One row at a time is expanded: its adapter
 * position and holder are kept in mSelectedItemId and mLastSelectedItem, and onBindViewHolder
 * re-applies that to recycled holders. updateItem takes download-state pushes keyed by a hash of
 * the file name, stores them on the nested model and rebinds only that row.
 */
package com.DradeNor.activity.data.ui;

import lorrevio.App;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.Utils;
import com.DradeNor.activity.data.DataItemUtils;
import com.DradeNor.activity.data.DataPresenter;
import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.activity.data.model.DataModelStateComparator;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskState;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import utils.LogUtils;
import utils.UserInfo;

public class DataUpdateAdapter extends RecyclerView.Adapter<DataUpdateAdapter.ItemViewHolder> {

    public static final String TAG = "DataUpdateAdapter";

    /**
     * Marker for no expanded row; hideSelectedItem treats any id at or below it as nothing to
     * collapse.
     */
    public static final int NOT_SELECTED = -1;
    /**
     * Pattern for both date lines of a row, formatted in the device's default locale and time
     * zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final DataPresenter mDataPresenter;
    @NonNull
    public final LayoutInflater mInflater;
    @NonNull
    public final Context mContext;

    /**
     * Rows in display order; null is allowed and counts as zero items, and setList replaces it
     * with a sorted list.
     */
    public List<DataModelState> mData;

    /**
     * Read by setAction on every bind, so a change reaches a row only when that row is bound
     * again.
     */
    public boolean mIsClickable;
    /**
     * Holds the adapter position of the expanded row, not an item id, so it follows the position
     * rather than the item.
     */
    public int mSelectedItemId = NOT_SELECTED;

    /**
     * Holder of the expanded row, kept so that the next selection can collapse it without a
     * rebind; onBindViewHolder points it at whichever holder binds the selected position.
     */
    @Nullable
    public ItemViewHolder mLastSelectedItem;

    public DataUpdateAdapter(final DataPresenter dataPresenter, final List<DataModelState> data) {
        mDataPresenter = dataPresenter;
        mData = data;
        mContext = App.getAppContext();
        mInflater = LayoutInflater.from(mContext);

        // Without stable ids, RecyclerView tracks rows by position only, which matches the
        // position-based selection.
        setHasStableIds(false);
    }

    private void clearSelectedItem() {
        mLastSelectedItem = null;
        mSelectedItemId = NOT_SELECTED;
    }

    /**
     * The value is treated as seconds and multiplied by 1000 before formatting, so 90 becomes
     * 90000 ms, a minute and a half after the epoch.
     */
    private String getFormattedDate(long milliseconds) {
        return DATE_FORMAT.format(new Date(milliseconds * 1000));
    }

    /**
     * Parses the stored text as a number of seconds; text that is not a number is logged and
     * returned unchanged, so the row shows it raw.
     */
    private String getFormattedDate(String millisecond) {
        try {
            long milliseconds = Long.parseLong(millisecond);
            return getFormattedDate(milliseconds);
        } catch (NumberFormatException e) {
            LogUtils.LOGE(TAG, e.getMessage());
            return millisecond;
        }
    }

    /**
     * Collapsed look: dark grey background with the details hidden; showDetails sets the expanded
     * look, and the two are used as a pair.
     */
    private void hideDetails(@NonNull final ItemViewHolder viewHolder) {
        viewHolder.mRootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color4_dark_grey));
        viewHolder.mDetailsRootView.setVisibility(View.GONE);
    }

    /**
     * Resets the bar to 0 and the label to 0% as well as hiding them, so a recycled holder shows
     * no old progress when it next enters a download state.
     */
    private void hideDownloadProgress(@NonNull final ItemViewHolder viewHolder) {
        viewHolder.mProgressRoot.setVisibility(View.GONE);
        viewHolder.mProgress.setVisibility(View.GONE);
        viewHolder.mProgress.setProgress(0);
        viewHolder.mProgressPercents.setText("0%");
    }

    /**
     * Collapses only the previously expanded holder; the selection fields stay as they are because
     * the click handler overwrites them with selectItem right after.
     */
    private void hideSelectedItem() {
        if (mLastSelectedItem == null || mSelectedItemId <= NOT_SELECTED) {
            return;
        }

        hideDetails(mLastSelectedItem);
    }

    private void selectItem(@NonNull final ItemViewHolder viewHolder) {
        mLastSelectedItem = viewHolder;
        // Uses the holder's current adapter position, the same value that onBindViewHolder
        // compares with the bound position.
        mSelectedItemId = viewHolder.getAdapterPosition();
    }

    /**
     * Clickability is set again on every bind because holders are recycled. In the three
     * stored-data states the delete icon asks the presenter to redownload and a row tap toggles
     * expansion. In the two downloading states both listeners are removed, so taps do nothing.
     * Other states leave the listeners as they were.
     */
    private void setAction(@NonNull final ItemViewHolder viewHolder, final int state, final DataModelState dataModelFromServer) {
        if (mIsClickable) {
            viewHolder.mRootView.setClickable(true);
        } else {
            viewHolder.mRootView.setClickable(false);
            return;
        }

        switch (state) {
            case DataItemUtils.STATE_DATA_IS_VALID:
            case DataItemUtils.STATE_DATA_IS_NOT_VALID_OUTDATED:
            case DataItemUtils.STATE_DATA_IS_NOT_VALID_SOME_FILES_ARE_MISSING:
                viewHolder.mIvDeleteFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDataPresenter.onRedownloadItemAction(dataModelFromServer, state);
                    }
                });

                viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the expanded row collapses it and clears the selection; tapping
                        // another row collapses the old one first, so only one stays open.
                        if (mSelectedItemId == viewHolder.getAdapterPosition()) {
                            hideDetails(viewHolder);
                            clearSelectedItem();
                        } else {
                            hideSelectedItem();
                            selectItem(viewHolder);
                            showDetails(viewHolder);
                        }
                    }
                });
                break;
            case DataItemUtils.STATE_DOWNLOADING_STARTED:
            case DataItemUtils.STATE_DOWNLOADING_IN_PROGRESS:
                viewHolder.mIvDeleteFile.setOnClickListener(null);
                viewHolder.mRootView.setOnClickListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the row from the server model and, where present, the local one; localDate is empty
     * when there is no local model or it has no update time.
     */
    private void setDataItemState(@NonNull final ItemViewHolder itemViewHolder,
                                  final int state,
                                  @NonNull final DataModelState serverModel,
                                  @Nullable final DataModelState localModel) {
        itemViewHolder.mTvFileName.setText(serverModel.getName());

        String serverDate = getFormattedDate(serverModel.getLastUpdate());
        String localDate = (localModel != null && !TextUtils.isEmpty(localModel.getLastUpdate()))
                ? getFormattedDate(localModel.getLastUpdate())
                : "";

        switch (state) {
            case DataItemUtils.STATE_DATA_IS_VALID:
                hideDownloadProgress(itemViewHolder);

                // For a server type above zero that has a local model, both date lines show the
                // local time; otherwise the server line shows the server time.
                if (serverModel.getType() > 0 && localModel != null) {
                    itemViewHolder.mTvFileDateServer.setText(localDate);
                } else {
                    itemViewHolder.mTvFileDateServer.setText(serverDate);
                }

                itemViewHolder.mTvFileDateLocal.setText(localDate);
                itemViewHolder.mTvFileStatus.setText(R.string.lbl_item_data_update_installed);
                setTextColor(itemViewHolder.mTvFileStatus, R.color.color14_green);
                break;
            case DataItemUtils.STATE_DATA_IS_NOT_VALID_SOME_FILES_ARE_MISSING:
                hideDownloadProgress(itemViewHolder);
                itemViewHolder.mTvFileDateServer.setText(serverDate);
                itemViewHolder.mTvFileDateLocal.setText(R.string.lbl_item_data_update_some_files_missing);
                itemViewHolder.mTvFileStatus.setText(R.string.lbl_item_data_update_some_files_missing);
                setTextColor(itemViewHolder.mTvFileStatus, R.color.color10_bright_red);
                break;
            case DataItemUtils.STATE_DATA_IS_NOT_VALID_OUTDATED:
                hideDownloadProgress(itemViewHolder);
                itemViewHolder.mTvFileDateServer.setText(serverDate);
                String outdated = mContext.getString(R.string.lbl_data_item_outdated);
                itemViewHolder.mTvFileStatus.setText(outdated);
                setTextColor(itemViewHolder.mTvFileStatus, R.color.color11_yellow);

                // An outdated entry with no local model at all is reported on the local line as
                // having missing files.
                if (localModel == null) {
                    itemViewHolder.mTvFileDateLocal.setText(R.string.lbl_item_data_update_some_files_missing);
                } else {
                    itemViewHolder.mTvFileDateLocal.setText(localDate);
                }
                break;
            case DataItemUtils.STATE_DOWNLOADING_STARTED:
            case DataItemUtils.STATE_DOWNLOADING_IN_PROGRESS:
                // Details are collapsed while downloading, because setAction removes the row
                // listeners in these states and nothing could reopen them.
                hideDetails(itemViewHolder);
                showDownloadProgress(itemViewHolder);
                updateProgress(itemViewHolder, localModel);
                setStatus(itemViewHolder, localModel);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the model's extra text as the status in blue; an empty or null extra leaves the status
     * text and colour from the previous bind.
     */
    private void setStatus(@NonNull final ItemViewHolder viewHolder, @NonNull final DataModelState model) {
        String status = model.getExtra();

        if (TextUtils.isEmpty(status)) {
            return;
        }

        viewHolder.mTvFileStatus.setText(status);
        setTextColor(viewHolder.mTvFileStatus, R.color.color6_blue);
    }

    private void setTextColor(@NonNull final TextView textView, @ColorRes final int colorId) {
        textView.setTextColor(ContextCompat.getColor(mContext, colorId));
    }

    private void showDetails(@NonNull final ItemViewHolder viewHolder) {
        viewHolder.mRootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color3_gray));
        viewHolder.mDetailsRootView.setVisibility(View.VISIBLE);
    }

    private void showDownloadProgress(@NonNull final ItemViewHolder viewHolder) {
        viewHolder.mProgressRoot.setVisibility(View.VISIBLE);
        viewHolder.mProgress.setVisibility(View.VISIBLE);
    }

    private void updateProgress(@NonNull final ItemViewHolder viewHolder, @NonNull final DataModelState model) {
        // A zero total is skipped so nothing is divided by zero, and the bar keeps its last value.
        if (model == null || model.getTotalSize() == 0) {
            return;
        }

        // Percent is downloaded times 100 over total; for example 512 of 2048 gives 51200 / 2048 =
        // 25, shown as 25% followed by both sizes in MB.
        int percents = (int) (model.getDownloadedSize() * 100 / model.getTotalSize());
        viewHolder.mProgress.setProgress(percents);
        viewHolder.mProgressPercents.setText(percents + "% (" + Utils.readableFileSizeMB(model.getDownloadedSize()) + " / "
                + Utils.readableFileSizeMB(model.getTotalSize()) + ")");
    }

    // PUBLIC
    public List<DataModelState> getDataList() {
        // Returns the live list, not a copy; changes made through it show only after a notify
        // call.
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
    }

    /**
     * Sorts the caller's list in place with DataModelStateComparator, keeps that list and rebinds
     * every row.
     */
    public void setList(@NonNull final List<DataModelState> data) {
        Collections.sort(data, new DataModelStateComparator());
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Finds the row by comparing id with UUID.generateId of each file name; the first match wins,
     * and an unknown id is ignored.
     */
    public void updateItem(final long id, final StateHolder stateHolder) {
        // find the item whose file name hashes to the given id
        Integer position = null;

        for (int i = 0, max = mData.size(); i < max; i++) {
            if (id == UUID.generateId(mData.get(i).getFileName())) {
                position = i;
                break;
            }
        }

        if (position == null) {
            return;
        }

        try {
            DataModelState localModel = mData.get(position).getSecondDataModel();

            // With no nested model yet, one is loaded from the database by file name, or an empty
            // one is made with a TaskState under the same id. It is then attached to the row so
            // later updates find it directly.
            if (localModel == null) {
                localModel = mData.get(position);
                DataModelState nestedModel = Db.getBaseDataSQL().getDataWithDownloadState(localModel.getFileName());

                if (nestedModel == null) {
                    nestedModel = new DataModelState(null, null, null, null, null, null);
                    nestedModel.setStateHolder(new TaskState(UUID.generateId(localModel.getFileName())));
                }

                localModel.setSecondDataModel(nestedModel);
                localModel = nestedModel;
            }

            // The pushed state replaces whatever state holder the nested model had, and only this
            // row is rebound.
            localModel.setStateHolder(stateHolder);
            notifyItemChanged(position);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage());
        }
    }

    // CALLBACK
    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder viewHolder, final int position) {
        final DataModelState serverModel = mData.get(position);
        DataModelState localModel = mData.get(position).getSecondDataModel();
        int state;

        // Keep the selected item expanded. Collapse others, because a recycled holder may still be expanded.
        if (position == mSelectedItemId) {
            mLastSelectedItem = viewHolder;
            showDetails(viewHolder);
        } else {
            hideDetails(viewHolder);
        }

        // Sync rows with no nested model get a local model built from the last synchronization
        // time when that time is non-zero, so the state check has something to compare.
        if (localModel == null) {
            switch (serverModel.getType()) {
                case DataModelState.TYPE_SYNC_WAYPOINTS:
                    long dateUserWaypoints = Db.getDataSynchronizationSQL().getLastUpdateUserWaypoints(UserInfo.getInstance().getEmail());

                    if (dateUserWaypoints != 0) {
                        String date = "" + dateUserWaypoints;
                        localModel = new DataModelState(null, "User Waypoints", "User waypoints", "", "", date);
                    }
                    break;
                case DataModelState.TYPE_SYNC_SID_STAR:
                    long dateStars = Db.getDataSynchronizationSQL().getLastUpdateSidsStars();

                    if (dateStars != 0) {
                        String dateString = "" + dateStars;
                        localModel = new DataModelState(null, "SIDs and STARs", "0", "", dateString, dateString);
                    }
                    break;
                default:
                    break;
            }
        }

        // For user waypoints the stored sync time wins whenever it is non-zero, replacing any
        // nested model for this bind only; the list itself is not changed.
        if (serverModel.getType() == DataModelState.TYPE_SYNC_WAYPOINTS) {
            long dateUserWaypoints = Db.getDataSynchronizationSQL().getLastUpdateUserWaypoints(UserInfo.getInstance().getEmail());
            if (dateUserWaypoints != 0) {
                String date = "" + dateUserWaypoints;
                localModel = new DataModelState(null, "User Waypoints", "User waypoints", "", "", date);
            }
        }

        // One computed state drives both the displayed text and the listeners, so the two agree.
        state = DataItemUtils.getState(serverModel, localModel);

        setDataItemState(viewHolder, state, serverModel, localModel);
        setAction(viewHolder, state, serverModel);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        final View rootView = mInflater.inflate(R.layout.item_data_update, parent, false);

        return new ItemViewHolder(rootView);
    }

    /**
     * Looks up the row's views by id once per inflated layout, so binding does no lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final View mRootView;

        public final TextView mTvFileName;
        public final TextView mTvFileStatus;

        public final View mDetailsRootView;

        public final TextView mTvFileDateLocal;
        public final TextView mTvFileDateServer;
        public final ImageView mIvDeleteFile;

        public final View mProgressRoot;
        public final ProgressBar mProgress;
        public final TextView mProgressPercents;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            mRootView = itemView.findViewById(R.id.item_data_root);

            mTvFileName = (TextView) itemView.findViewById(R.id.item_data_update_tv_name);
            mTvFileStatus = (TextView) itemView.findViewById(R.id.item_data_update_tv_status);

            mDetailsRootView = itemView.findViewById(R.id.item_data_update_ll_details);

            mTvFileDateLocal = (TextView) itemView.findViewById(R.id.item_data_update_tv_local_date);
            mTvFileDateServer = (TextView) itemView.findViewById(R.id.item_data_update_tv_server_date);
            mIvDeleteFile = (ImageView) itemView.findViewById(R.id.item_data_update_iv_delete);

            mProgressRoot = itemView.findViewById(R.id.item_charts_list_download_root);
            mProgress = (ProgressBar) itemView.findViewById(R.id.item_pb_download_progress);
            mProgressPercents = (TextView) itemView.findViewById(R.id.item_tv_download_progress);
        }

    }

}
