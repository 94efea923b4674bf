/*
 * Lists candidate storages and keeps one selection in step with the presenter. Each row shows the
 * formatted mount, an optional label and the free space. The selection lives in two fields: the
 * selected position, and the row view used to clear the previous highlight. Every change of
 * selection goes to the presenter, which updates the view, and a list with a single entry selects
 * it as soon as that row binds.
 */
package com.DradeNor.files.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.files.utils.StoragePathFormatter;

import java.util.List;

import utils.LogUtils;
import utils.StorageItem;

public class MoveDataRecyclerAdapter extends RecyclerView.Adapter<MoveDataRecyclerAdapter.ViewHolder> {

    public static final int NOT_SELECTED = -1;
    public static final String TAG = "MoveDataRecyclerAdapter";
    public List<StorageItem> mDataSet;
    /**
     * The row view last highlighted by a tap, kept so the next tap can clear it; null after a
     * deselection.
     */
    public View mLastSelectedItem;
    public final MoveDataPresenter mMoveDataPresenter;
    /**
     * Holds a list position, not a stable id, and NOT_SELECTED when nothing is chosen.
     */
    public int mSelectedItemId = NOT_SELECTED;

    public MoveDataRecyclerAdapter(MoveDataPresenter moveDataPresenter) {
        mMoveDataPresenter = moveDataPresenter;
    }

    private void clearSelection() {
        mSelectedItemId = NOT_SELECTED;
        mMoveDataPresenter.clearSelection();
    }

    private void selectItem(int position) {
        // Positions at or past the end of the list are ignored.
        if (position < mDataSet.size()) {
            mSelectedItemId = position;
            StorageItem item = mDataSet.get(position);
            mMoveDataPresenter.onItemSelected(position, item);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until swapData first supplies a list.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public void swapData(List<StorageItem> list) {
        // A null list keeps the current data and skips the refresh.
        if (list == null) {
            return;
        }
        mDataSet = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StorageItem item = mDataSet.get(position);

        if (item == null) {
            LogUtils.LOGE(TAG, "item is null in position: " + position);
            return;
        }

        // If formatting throws, the raw mount path is shown instead.
        try {
            holder.mTitleTextView.setText(StoragePathFormatter.formatStoragePath(item.getMount()));
        } catch (Exception ex) {
            holder.mTitleTextView.setText(item.getMount());
        }

        String desc = item.getLabel();
        // An empty label hides the description and a non-empty one is shown trimmed; rows are
        // reused, so both branches set the visibility.
        if (desc.isEmpty()) {
            holder.mDescriptionTextView.setVisibility(View.GONE);
        } else {
            holder.mDescriptionTextView.setText(desc.trim());
            holder.mDescriptionTextView.setVisibility(View.VISIBLE);
        }

        holder.mSpaceAvailableTextView.setText("Available: " + item.getAvailableSpaceMB() + "MB");

        // With one entry, binding highlights and selects it, and the presenter hears of it each
        // time the row is bound.
        if (mDataSet.size() == 1) {
            holder.mRootView.setSelected(true);
            selectItem(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.activity_move_data_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView mDescriptionTextView;
        public final RelativeLayout mRootView;
        public final TextView mSpaceAvailableTextView;
        public final TextView mTitleTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.moveDataItemRoot);
            mRootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With more than one entry, tapping the selected row deselects it and tapping
                    // another row moves the highlight; with a single entry a tap only selects it
                    // again.
                    if (mDataSet.size() > 1) {
                        // Example: with row 2 selected, tapping row 2 clears the selection, while
                        // tapping row 0 unhighlights row 2's view and selects 0.
                        if (mSelectedItemId == getAdapterPosition()) {
                            mRootView.setSelected(false);
                            mLastSelectedItem = null;
                            clearSelection();
                            return;
                        } else {
                            if (mLastSelectedItem != null && mSelectedItemId >= 0) {
                                mLastSelectedItem.setSelected(false);
                            }
                            mRootView.setSelected(true);
                            mLastSelectedItem = mRootView;
                        }
                    }
                    selectItem(getAdapterPosition());
                }
            });
            mTitleTextView = itemView.findViewById(R.id.moveDataItemTitle);
            mDescriptionTextView = itemView.findViewById(R.id.moveDataItemDesc);
            mSpaceAvailableTextView = itemView.findViewById(
                    R.id.moveDataItemSpaceAvailable);
        }
    }
}
