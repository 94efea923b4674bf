/*
 * Shows one airport page's documents in a RecyclerView, optionally followed by a single footer row
 * with a delete button. swapData replaces the document list and a map from download task id to row
 * position together. updateItem then uses that map to change the state of one document when a
 * StateHolder arrives, and it redraws only that row. Taps on a document or on the footer are
 * passed to the presenter. The positions in the map must index into the list that was passed with
 * it in the same call.
 */
package com.DradeNor.activity.airport.details.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.downloadmanager.state.StateHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.LogUtils;

public class AirportDetailsAdapter extends RecyclerView.Adapter {

    public static final int ITEM = 1;
    public static final int FOOTER = 2;

    public static final String TAG = "AirportDetailsAdapter";

    public final LayoutInflater mInflater;
    public boolean mShowDeleteItem;

    public final List<DocumentListItem> mData;
    /**
     * Download task id to index in mData; it is filled only by swapData and read only by
     * updateItem.
     */
    public final Map<Long, Integer> mDataPosition;

    public final AirportDetailsPage mPage;
    public final AirportDetailsPagePresenter mPresenter;

    public AirportDetailsAdapter(Context context, AirportDetailsPage page, AirportDetailsPagePresenter presenter) {
        mInflater = LayoutInflater.from(context);
        mPage = page;
        mData = new ArrayList<>();
        mDataPosition = new LinkedHashMap<>();
        mPresenter = presenter;
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        int size = mData.size();
        // The footer adds one row: five documents with the footer shown give six rows.
        if (mShowDeleteItem) {
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just past the last document, for example at position 5 when mData holds
        // five entries; every other position is a document.
        if (mShowDeleteItem && position == mData.size()) {
            return FOOTER;
        }
        return ITEM;
    }

    public boolean isDeleteItemVisible() {
        return mShowDeleteItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final DocumentListItem document = mData.get(position);

            String title = document.getDisplayName();
            // Falls back to the heading when the display name is null or empty.
            if (!TextUtils.isEmpty(title)) {
                itemHolder.mTvDocumentName.setText(title);
            } else {
                itemHolder.mTvDocumentName.setText(document.getHeading());
            }

            // states 0 and 2 mean the document is available locally
            int documentState = document.getDocumentState();
            if (documentState == 0 || documentState == 2) {
                itemHolder.mIvDocumentDownloaded.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mIvDocumentDownloaded.setVisibility(View.GONE);
            }

            // The listener is set again on each bind because a recycled holder may now show a
            // different document; it captures the document bound here and hands the presenter the
            // full current list as well.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.actionOpenDocument(mData, document);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder itemHolder = (FooterViewHolder) holder;
            itemHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.actionDeleteAirport();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM:
                return new ItemViewHolder(mInflater.inflate(R.layout.item_airports_details_item_document, parent, false));

            case FOOTER:
                return new FooterViewHolder(mInflater.inflate(R.layout.item_airports_details_item_delete, parent, false));

            default:
                // getItemViewType only ever returns ITEM or FOOTER, so this is reached only if
                // that pairing changes.
                throw new IllegalStateException("Unknown view type: " + viewType);
        }
    }

    /**
     * A full refresh is used because showing or hiding the footer changes the item count.
     */
    public void setDeleteAllItemVisible(boolean deleteViewVisible) {
        mShowDeleteItem = deleteViewVisible;
        notifyDataSetChanged();
    }

    /**
     * A null list or a null map leaves that part empty instead of throwing.
     */
    public void swapData(Map<Long, Integer> dataPosition, List<DocumentListItem> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mDataPosition.clear();
        if (dataPosition != null) {
            mDataPosition.putAll(dataPosition);
        }
        notifyDataSetChanged();
    }

    public void updateItem(StateHolder stateHolder) {
        long taskId = stateHolder.getTaskId();
        Integer position = mDataPosition.get(taskId);
        // Task ids that are not on this page are ignored.
        if (position == null) {
            return;
        }

        // The state is written into the list item itself, so later binds show it too. If the
        // stored position no longer fits mData, the exception is only logged and that state change
        // is dropped.
        try {
            DocumentListItem item = mData.get(position);
            item.setDocumentState(stateHolder.getStateCode());

            notifyItemChanged(position);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage());
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTvDocumentName;
        public final View mIvDocumentDownloaded;

        private ItemViewHolder(View itemView) {
            super(itemView);
            mTvDocumentName = itemView.findViewById(R.id.item_airports_details_name);
            mIvDocumentDownloaded = itemView.findViewById(R.id.item_airports_details_downloaded);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final View mDeleteBtn;

        private FooterViewHolder(View itemView) {
            super(itemView);
            mDeleteBtn = itemView.findViewById(R.id.frg_airport_details_item_delete_button);
        }
    }
}
