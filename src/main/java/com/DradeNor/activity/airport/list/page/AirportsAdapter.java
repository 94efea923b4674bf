/*
 * Feeds a RecyclerView a flat, mixed list of country header rows and airport rows, each a
 * ListItemWrapper, and binds them through two view holder classes. updateList replaces the list
 * together with a BiMap from each row's unique id to its position. updateItem uses that map to
 * push download state changes into single rows, then refreshes the owning country row's counts
 * from the database once a task finishes. A row's state comes from CountryItemUtils or
 * AirportItemUtils, unless delete mode is on, when the presenter's selection decides it. Taps flow
 * from the holders through the two listener fields to the presenter.
 */
package com.DradeNor.activity.airport.list.page;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.Utils;
import com.DradeNor.activity.airport.AirportsUtils;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.utils.AirportItemUtils;
import com.DradeNor.activity.airport.list.page.utils.CountryItemUtils;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.view.SpinningRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import utils.LogUtils;

/**
 * Rows are bound from mList by position, and mLongIntegerBiMap must describe that same list so
 * that lookups by id land on the right index.
 */
public class AirportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "AirportsAdapter";
    public static final int ITEM_VIEW_TYPE_COUNTRY = 1;
    public static final int ITEM_VIEW_TYPE_AIRPORT = 2;

    /**
     * Maps a row's unique id, widened to long, to its index in mList, and is only replaced
     * together with the list in updateList. As a Guava BiMap it rejects two ids bound to the same
     * index, so putAll throws on such input.
     */
    @NonNull public final BiMap<Long, Integer> mLongIntegerBiMap;
    @NonNull public final List<ListItemWrapper> mList;
    @NonNull public final LayoutInflater mInflater;
    @NonNull public final AirportsPagePresenter mPresenter;
    /**
     * When true, rows are bound with a selection state from the presenter instead of their
     * download state. Change it through setDeleteModeEnabled so that every row is rebound.
     */
    public boolean mIsDeleteMode;

    public AirportsAdapter(Context context, AirportsPagePresenter presenter) {
        // Must be set before the adapter is attached, because RecyclerView refuses this change
        // once observers are registered. The stable ids come from getItemId.
        setHasStableIds(true);
        mInflater = LayoutInflater.from(context);
        mPresenter = presenter;
        mLongIntegerBiMap = HashBiMap.create();
        mList = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // The int unique id is widened to long, which is the same value used as the key in
        // mLongIntegerBiMap.
        return mList.get(position).getUniqueId();
    }

    @Override public int getItemViewType(int position) {
        ListItemWrapper item = mList.get(position);
        // Anything that is not an airport is treated as a country row, which matches the cast in
        // onBindViewHolder.
        if (item.isAirport()) {
            return ITEM_VIEW_TYPE_AIRPORT;
        }

        return ITEM_VIEW_TYPE_COUNTRY;
    }

    @Override public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItemWrapper data = mList.get(position);
        if (data.isAirport()) {
            AirportListItem item = (AirportListItem) data;
            if (mIsDeleteMode) {
                // In delete mode the state is 7 for a selected item and 6 otherwise
                int state;
                boolean isAirportSelected = mPresenter.isSelectedAirport(data.getUniqueId());
                if (isAirportSelected) {
                    state = AirportItemUtils.STATE_DELETE_MODE_SELECTED;
                } else {
                    state = AirportItemUtils.STATE_DELETE_MODE_NOT_SELECTED;
                }

                ((AirportItemViewHolder)holder).bind(item, mOnAirportItemClickListener, state);
            } else {
                ((AirportItemViewHolder)holder).bind(item, mOnAirportItemClickListener);
            }
        } else {
            Country item = (Country) data;
            // Uses the same scheme as the airport branch, with the country state constants passed
            // to the three-argument bind.
            if (mIsDeleteMode) {
                int state;
                boolean isCountrySelected = mPresenter.isSelectedCountry(data.getUniqueId(), item);
                if (isCountrySelected) {
                    state = CountryItemUtils.STATE_DELETE_MODE_SELECTED;
                } else {
                    state = CountryItemUtils.STATE_DELETE_MODE_NOT_SELECTED;
                }

                ((CountryItemViewHolder)holder).bind(item, mOnCountryItemClickListener, state);
            } else {
                ((CountryItemViewHolder)holder).bind(item, mOnCountryItemClickListener);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than ITEM_VIEW_TYPE_COUNTRY gets an airport holder. The country
        // holder also takes the presenter's page, which it uses to format its airports count text.
        if (viewType == ITEM_VIEW_TYPE_COUNTRY) {
            return new CountryItemViewHolder(
                    mPresenter.getPage(),
                    mInflater.inflate(R.layout.item_airports_list_item_country, viewGroup, false));
        } else {
            return new AirportItemViewHolder(
                    mInflater.inflate(R.layout.item_airports_list_item_airport, viewGroup, false));
        }
    }

    public void setDeleteModeEnabled(boolean enabled) {
        mIsDeleteMode = enabled;
        // Every visible row reads this flag when bound, so the whole list is rebound rather than
        // single items.
        notifyDataSetChanged();
    }

    /**
     * Applies a download state to the row with this id. An id that is not in the list is handled
     * in only one case: a finished TaskState with a non-empty message. That message goes through
     * UUID.generateId, the same way an airport's country does below, and the resulting row is
     * refreshed as a country. Every other unknown id is ignored.
     */
    public void updateItem(long uniqueId, StateHolder stateHolder) {
        Integer index = mLongIntegerBiMap.get(uniqueId);
        if (index == null) {
            if (stateHolder.getStateCode() == TaskStateConstants.STATE_FINISHED) {
                if (stateHolder instanceof TaskState) {
                    String message = ((TaskState) stateHolder).getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // The (long) cast matters: the map's keys are Long, and a boxed Integer
                        // never equals one, so without the cast get would always return null.
                        updateCountryItem(mLongIntegerBiMap.get((long) UUID.generateId(message)));
                    }
                }
            }
            return;
        }

        // Errors here, such as an index past the end of mList when the map and list disagree, are
        // logged and dropped rather than thrown to the caller.
        try {
            ListItemWrapper item = mList.get(index);
            if (item == null) {
                return;
            }

            item.setStateHolder(stateHolder);
            // Rebinds only this row, using the state holder just set on it.
            notifyItemChanged(index);

            // A finished task can change a country's installed count, so the country row is
            // refreshed too. For an airport, that is the row keyed by the id generated from its
            // country; for a country, it is its own row.
            if (stateHolder.getStateCode() == TaskStateConstants.STATE_FINISHED) {
                if (item.isAirport()) {
                    AirportListItem airport = (AirportListItem) item;
                    updateCountryItem(mLongIntegerBiMap.get((long) UUID.generateId(airport.getCountry())));
                } else {
                    updateCountryItem(mLongIntegerBiMap.get((long) item.getUniqueId()));
                }
            }

        } catch (Exception e) {
            LogUtils.LOGD("ChartListAdapter", e.getMessage());
        }
    }

    /**
     * Returns the live list, not a copy; AirportsItemDecorator reads rows from it by position.
     */
    @NonNull public List<ListItemWrapper> getList() {
        return mList;
    }

    /**
     * pair.first maps ids to positions in pair.second. Both are copied in together so that lookups
     * in updateItem stay in step with the list. Clearing first means an empty pair leaves the
     * adapter empty.
     */
    public void updateList(@NonNull Pair<BiMap<Long, Integer>, List<ListItemWrapper>> pair) {
        mLongIntegerBiMap.clear();
        mLongIntegerBiMap.putAll(pair.first);

        mList.clear();
        mList.addAll(pair.second);

        notifyDataSetChanged();
    }

    /**
     * Refreshes one country row from the database. The row's country is looked up by name, and its
     * installed airports count and downloaded flag are copied onto the in-list object before the
     * row is rebound. A null index, a null row, or a name with no database row leaves everything
     * unchanged. The index must point at a Country, because the row is cast.
     */
    private void updateCountryItem(Integer index) {
        if (index == null) {
            return;
        }

        Country country = (Country) mList.get(index);
        if (country == null) {
            return;
        }

        // The database read runs on the caller's thread.
        Country untouchable = Db.getAirportDocsSQL().getCountryByName(country.getCountryName());
        if (untouchable == null) {
            return;
        }

        country.setInstalledAirportsCount(untouchable.getInstalledAirportsCount());
        country.setIsDownloaded(untouchable.isDownloaded());
        notifyItemChanged(index);
    }

    //region Country item click listener

    public final OnCountryItemClickListener mOnCountryItemClickListener = new OnCountryItemClickListener() {
        @Override
        public void actionOpenCountry(@NonNull Country country) {
            mPresenter.onActionCountyOpen(country);
        }

        @Override
        public void actionDownloadCountry(@NonNull Country country) {
            mPresenter.onActionCountyDownload(country);
        }
        @Override
        public void actionReDownloadCountry(@NonNull Country country) {
            mPresenter.onActionCountryReDownload(country);
        }

        @Override
        public void actionStopCountryDownloading(@NonNull Country country) {
            mPresenter.onActionStopCountyDownload(country);
        }

        // The presenter records the selection first, then all rows are rebound so their
        // delete-mode icons reflect it.
        @Override
        public void actionSelectCountry(int uniqueId, @NonNull Country country) {
            mPresenter.actionSelectCountry(uniqueId, country);
            notifyDataSetChanged();

            LogUtils.LOGD(TAG, "actionSelectCountry: " + country.getCountryName());
        }
    };

    /**
     * Country row actions raised by CountryItemViewHolder; the adapter's
     * mOnCountryItemClickListener forwards each one to the presenter.
     */
    public interface OnCountryItemClickListener {
        void actionOpenCountry(@NonNull Country country);
        void actionDownloadCountry(@NonNull Country country);
        void actionReDownloadCountry(@NonNull Country country);
        void actionStopCountryDownloading(@NonNull Country country);
        void actionSelectCountry(int uniqueId, @NonNull Country country);
    }

    //endregion

    //region Airport item click listener

    public final OnAirportItemClickListener mOnAirportItemClickListener = new OnAirportItemClickListener() {
        @Override
        public void actionAirportFavourite(@NonNull AirportListItem item) {
            mPresenter.onActionAirportFavourite(item);
        }

        @Override
        public void actionOpenAirportDetails(@NonNull AirportListItem item) {
            mPresenter.onClickAirportOpenDocs(item);
        }

        @Override
        public void actionDownloadAirport(@NonNull AirportListItem item) {
            mPresenter.onActionAirportDownload(item);
        }

        // A re-download goes through the same presenter call as a first download.
        @Override
        public void actionReDownloadAirport(@NonNull AirportListItem item) {
            mPresenter.onActionAirportDownload(item);
        }

        @Override
        public void actionStopAirportDownloading(@NonNull AirportListItem item) {
            mPresenter.onActionStopAirportDownload(item);
        }

        // notifyDataSetChanged only requests a layout, and rows are bound on the next layout pass.
        // The presenter's selection update that follows is therefore already in place when the
        // rows read it.
        @Override
        public void actionSelectAirport(int uniqueId, @NonNull AirportListItem item) {
            notifyDataSetChanged();
            mPresenter.actionSelectAirportItem(uniqueId, item);
            LogUtils.LOGD(TAG, "actionSelectAirport: " + item.getName());
        }
    };

    /**
     * Airport row actions raised by AirportItemViewHolder; mOnAirportItemClickListener forwards
     * each one to the presenter.
     */
    public interface OnAirportItemClickListener {
        void actionAirportFavourite(@NonNull AirportListItem item);
        void actionOpenAirportDetails(@NonNull AirportListItem item);
        void actionDownloadAirport(@NonNull AirportListItem item);
        void actionReDownloadAirport(@NonNull AirportListItem item);
        void actionStopAirportDownloading(@NonNull AirportListItem item);
        void actionSelectAirport(int uniqueId, @NonNull AirportListItem item);
    }

    //endregion

    //region View holders

    public static class CountryItemViewHolder extends RecyclerView.ViewHolder {

        @NonNull public final TextView mName;
        @NonNull public final TextView mAirportsInfo;
        @NonNull public final ImageView mExpandIcon;
        @NonNull public final ImageView mDownloadIcon;
        @NonNull public final SpinningRelativeLayout mDownloadIconView;
        @NonNull public final TextView mDownloadingInfo;
        @NonNull public final AirportsPage mPage;

        /**
         * Holders are recycled between rows, so each bind resets every listener, icon and
         * visibility that a previous row may have changed.
         */
        public CountryItemViewHolder(AirportsPage page, @NonNull View itemView) {
            super(itemView);
            mPage = page;
            mName = itemView.findViewById(R.id.item_airports_list_item_country_name);
            mAirportsInfo = itemView.findViewById(R.id.item_airports_list_item_country_airports_info);
            mDownloadingInfo = itemView.findViewById(R.id.item_airports_list_item_country_progress);
            mExpandIcon = itemView.findViewById(R.id.item_airports_list_item_country_expand);
            mDownloadIconView = itemView.findViewById(R.id.item_airports_list_item_country_download);
            mDownloadIcon = itemView.findViewById(R.id.item_airports_list_item_country_download_icon);
        }

        /**
         * Outside delete mode, CountryItemUtils derives the state from the country itself.
         */
        public void bind(@NonNull final Country item,
                         @NonNull final AirportsAdapter.OnCountryItemClickListener listener) {
            bind(item, listener, CountryItemUtils.getState(item));
        }

        public void bind(@NonNull final Country item,
                         @NonNull final AirportsAdapter.OnCountryItemClickListener listener,
                         @IntRange(from = CountryItemUtils.STATE_DELETE_MODE_NOT_SELECTED, to = CountryItemUtils.STATE_DELETE_MODE_SELECTED)
                         int state) {
            // Expanded countries get the darker background; a recycled holder needs this reset on
            // every bind.
            itemView.setBackgroundResource(
                    item.isExpanded() ? R.color.rr_dark_grey_two : R.color.color_gray1_alpha_95);
            // Listeners are set before the UI, so an unknown state throws in updateActionState
            // before any view is touched.
            updateActionState(state, item, listener);
            updateUIState(this, state, item);
        }

        /**
         * By default, tapping the row opens the country. In search mode, both the row and the icon
         * lose their listeners. In delete mode, the icon toggles selection while tapping the row
         * still opens the country.
         */
        private void updateActionState(int state,
                                       final Country item,
                                       @NonNull final AirportsAdapter.OnCountryItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.actionOpenCountry(item);
                }
            });

            switch (state) {
                case CountryItemUtils.STATE_DOWNLOAD:
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionDownloadCountry(item);
                        }
                    });
                    break;
                case CountryItemUtils.STATE_DOWNLOADING_STARTED:
                case CountryItemUtils.STATE_DOWNLOADING_IN_PROGRESS:
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionStopCountryDownloading(item);
                        }
                    });
                    break;
                case CountryItemUtils.STATE_DOWNLOADED:
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionReDownloadCountry(item);
                        }
                    });
                    break;
                case CountryItemUtils.STATE_SEARCH_MODE:
                    itemView.setOnClickListener(null);
                    mDownloadIcon.setOnClickListener(null);
                    break;
                case CountryItemUtils.STATE_DELETE_MODE_NOT_SELECTED:
                case CountryItemUtils.STATE_DELETE_MODE_SELECTED:
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionSelectCountry(item.getUniqueId(), item);
                        }
                    });
                break;
                default:
                    // Any state outside the cases handled here fails the bind with an exception.
                    throw new IllegalStateException("STATE_UNKNOWN not implemented");
            }
        }

        private void updateUIState(@NonNull CountryItemViewHolder holder,
                                   int state,
                                   @NonNull Country item) {
            holder.mExpandIcon.setImageResource(
                    item.isExpanded()
                            ? R.drawable._ic_action_expand
                            : R.drawable._ic_action_collapse);

            // Shared defaults are restored first, because search mode hides the counts and expand
            // icon and underlines the name. Without this reset, a recycled holder would keep those
            // changes in other states.
            holder.mName.setText(AirportsUtils.createCountryName(item));
            holder.mAirportsInfo.setText(AirportsUtils.createCountryAirportsCounts(item, mPage));
            holder.mAirportsInfo.setVisibility(View.VISIBLE);
            holder.mExpandIcon.setVisibility(View.VISIBLE);
            holder.mName.setPaintFlags(holder.mName.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

            switch (state) {
                case CountryItemUtils.STATE_DOWNLOAD:
                    updateActionIcon(holder, R.drawable._ic_action_download);
                    holder.mExpandIcon.setVisibility(View.VISIBLE);
                    holder.mDownloadIconView.setInProgress(false);
                    hideDownloadingInfo(holder);
                    break;
                case CountryItemUtils.STATE_DOWNLOADING_STARTED:
                case CountryItemUtils.STATE_DOWNLOADING_IN_PROGRESS:
                    updateActionIcon(holder, R.drawable._ic_pause);
                    holder.mExpandIcon.setVisibility(View.VISIBLE);
                    holder.mDownloadIconView.setInProgress(true);

                    // Sizes are shown only once a total is known. With a total of 0, the progress
                    // text is hidden rather than showing a line over zero.
                    if (item.getTotalSize() != 0) {
                        holder.mDownloadingInfo.setVisibility(View.VISIBLE);
                        updateProgress(holder, item);
                    } else {
                        hideDownloadingInfo(holder);
                    }
                    break;
                case CountryItemUtils.STATE_DOWNLOADED:
                    updateActionIcon(holder, R.drawable._ic_action_reload);
                    holder.mDownloadingInfo.setVisibility(View.GONE);
                    holder.mExpandIcon.setVisibility(View.VISIBLE);
                    holder.mDownloadIconView.setInProgress(false);
                    hideDownloadingInfo(holder);
                    break;
                case CountryItemUtils.STATE_SEARCH_MODE:
                    holder.mDownloadingInfo.setVisibility(View.GONE);
                    holder.mAirportsInfo.setVisibility(View.GONE);
                    holder.mAirportsInfo.setText("");
                    holder.mExpandIcon.setVisibility(View.GONE);
                    holder.mName.setPaintFlags(holder.mName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    holder.mDownloadIconView.setInProgress(false);
                    hideDownloadingInfo(holder);
                    break;
                // In delete mode, the download icon is reused as a selected or unselected marker,
                // and the spinner is stopped.
                case CountryItemUtils.STATE_DELETE_MODE_SELECTED:
                    holder.mDownloadIconView.setInProgress(false);
                    updateActionIcon(holder, R.drawable._ic_item_selected);
                    hideDownloadingInfo(holder);
                    break;
                case CountryItemUtils.STATE_DELETE_MODE_NOT_SELECTED:
                    holder.mDownloadIconView.setInProgress(false);
                    updateActionIcon(holder, R.drawable._ic_item_unselected);
                    hideDownloadingInfo(holder);
                    break;
                // Unknown states never reach this point, because updateActionState has already
                // thrown for them.
                default:
                    break;
            }
        }



        /**
         * Clears the text as well as hiding it, so a recycled holder does not carry stale progress
         * into a later bind.
         */
        private void hideDownloadingInfo(@NonNull CountryItemViewHolder holder) {
            holder.mDownloadingInfo.setVisibility(View.GONE);
            holder.mDownloadingInfo.setText("");
        }

        /**
         * Forces the icon visible before setting its image, so every state that calls this method
         * shows the icon.
         */
        private void updateActionIcon(@NonNull CountryItemViewHolder holder, @DrawableRes int icon) {
            holder.mDownloadIcon.setVisibility(View.VISIBLE);
            holder.mDownloadIcon.setImageResource(icon);
        }

        /**
         * Formats progress as the downloaded size and the total size, each passed through
         * Utils.readableFileSize and joined by " / ".
         */
        private void updateProgress(@NonNull CountryItemViewHolder holder, @NonNull Country item) {
            holder.mDownloadingInfo.setText(
                    Utils.readableFileSize(item.getDownloadedSize()) + " / " +
                            Utils.readableFileSize(item.getTotalSize()));
        }
    }

    /**
     * Binds an airport row: its codes, name, favourite star, download icon and progress, with
     * listeners chosen by state.
     */
    public static class AirportItemViewHolder extends RecyclerView.ViewHolder {

        @NonNull public final TextView mIcao;
        @NonNull public final TextView mIata;
        @NonNull public final TextView mName;
        @NonNull public final TextView mDistance;
        @NonNull public final ImageView mDownloadIcon;
        @NonNull public final SpinningRelativeLayout mDownloadIconView;
        @NonNull public final ImageView mFavouriteIcon;
        @NonNull public final TextView mDownloadingInfo;

        public AirportItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mIcao = itemView.findViewById(R.id.item_airports_list_item_airport_icao);
            mIata = itemView.findViewById(R.id.item_airports_list_item_airport_iata);
            mName = itemView.findViewById(R.id.item_airports_list_item_airport_name);
            mDownloadIcon = itemView.findViewById(R.id.item_airports_list_item_airport_download_icon);
            mDownloadIconView = itemView.findViewById(R.id.item_airports_list_item_airport_download);
            mFavouriteIcon = itemView.findViewById(R.id.item_airports_list_item_airport_favourite);
            mDownloadingInfo = itemView.findViewById(R.id.item_airports_list_item_airport_progress);
            mDistance = itemView.findViewById(R.id.item_airports_list_item_airport_distance);
        }

        public void bind(@NonNull final AirportListItem item,
                         @NonNull final OnAirportItemClickListener listener) {
            // Outside delete mode, the state comes from AirportItemUtils.getState applied to the
            // item.
            bind(item, listener, AirportItemUtils.getState(item));
        }
        public void bind(@NonNull final AirportListItem item,
                         @NonNull final OnAirportItemClickListener listener,
                         @IntRange(from = AirportItemUtils.STATE_DELETE_MODE_NOT_SELECTED, to = AirportItemUtils.STATE_DELETE_MODE_SELECTED)
                         int state) {
            // As in the country holder, listeners come first, so an unknown state throws before
            // the UI changes.
            updateActionState(state, item, listener);
            updateUIState(this, state, item);
        }

        private void updateUIState(@NonNull AirportItemViewHolder holder,
                                   int state,
                                   @NonNull AirportListItem item) {
            holder.mName.setText(item.getName());
            // Missing codes are replaced with fixed placeholders, ZZZZ for ICAO and --- for IATA,
            // so those columns are never blank.
            holder.mIcao.setText(TextUtils.isEmpty(item.getIcao()) ? "ZZZZ" : item.getIcao());
            holder.mIata.setText(TextUtils.isEmpty(item.getIata()) ? "---" : item.getIata());
            holder.mFavouriteIcon.setImageResource(item.isFavourite()
                    ? R.drawable._ic_star_active
                    : R.drawable._ic_star_inactive);
            // The distance view is hidden on every bind; nothing in this class fills it.
            holder.mDistance.setVisibility(View.GONE);

            switch (state) {
                case AirportItemUtils.STATE_DOWNLOADING_STARTED:
                case AirportItemUtils.STATE_DOWNLOADING_IN_PROGRESS:
                    // Progress text is shown only when the total size is nonzero; otherwise it is
                    // hidden and cleared.
                    if (item.getTotalSize() != 0 ) {
                        holder.mDownloadingInfo.setVisibility(View.VISIBLE);
                        updateProgress(holder, item);
                    } else {
                        hideDownloadingInfo(holder);
                    }
                    holder.mDownloadIconView.setInProgress(true);
                    updateActionIcon(holder, R.drawable._ic_pause);
                    break;
                case AirportItemUtils.STATE_DOWNLOADED:
                    holder.mDownloadIconView.setInProgress(false);
                    updateActionIcon(holder, R.drawable._ic_action_reload);
                    hideDownloadingInfo(holder);
                    break;
                case AirportItemUtils.STATE_DOWNLOAD:
                    holder.mDownloadIconView.setInProgress(false);
                    updateActionIcon(holder, R.drawable._ic_action_download);
                    hideDownloadingInfo(holder);
                    break;
                // Search mode is the only state that hides the download icon. The other states
                // make it visible again through updateActionIcon, which a recycled holder relies
                // on.
                case AirportItemUtils.STATE_SEARCH_MODE:
                    holder.mDownloadIconView.setInProgress(false);
                    holder.mDownloadIcon.setVisibility(View.GONE);
                    hideDownloadingInfo(holder);
                    break;
                case AirportItemUtils.STATE_DELETE_MODE_SELECTED:
                    holder.mDownloadIconView.setInProgress(false);
                    updateActionIcon(holder, R.drawable._ic_item_selected);
                    hideDownloadingInfo(holder);
                    break;
                case AirportItemUtils.STATE_DELETE_MODE_NOT_SELECTED:
                    holder.mDownloadIconView.setInProgress(false);
                    updateActionIcon(holder, R.drawable._ic_item_unselected);
                    hideDownloadingInfo(holder);
                    break;
                default:
                    break;
            }
        }

        /**
         * Tapping the row opens details and tapping the star toggles favourite. Delete mode
         * replaces the row tap with selection.
         */
        private void updateActionState(int state,
                                       final AirportListItem item,
                                       @NonNull final AirportsAdapter.OnAirportItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.actionOpenAirportDetails(item);
                }
            });

            mFavouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.actionAirportFavourite(item);
                }
            });

            switch (state) {
                case AirportItemUtils.STATE_DOWNLOAD:
                    // Marking the icon clickable undoes the setClickable(false) that a recycled
                    // holder may carry over from delete or search mode.
                    mDownloadIcon.setClickable(true);
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionDownloadAirport(item);
                        }
                    });
                    break;
                case AirportItemUtils.STATE_DOWNLOADING_STARTED:
                case AirportItemUtils.STATE_DOWNLOADING_IN_PROGRESS:
                    mDownloadIcon.setClickable(true);
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionStopAirportDownloading(item);
                        }
                    });
                    break;
                case AirportItemUtils.STATE_DOWNLOADED:
                    mDownloadIcon.setClickable(true);
                    mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionReDownloadAirport(item);
                        }
                    });
                    break;
                case AirportItemUtils.STATE_DELETE_MODE_SELECTED:
                case AirportItemUtils.STATE_DELETE_MODE_NOT_SELECTED:
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.actionSelectAirport(item.getUniqueId(), item);
                        }
                    });
                    // Clearing the listener alone would leave the icon clickable, because
                    // setOnClickListener made it so. setClickable(false) stops the icon from
                    // taking taps that should select the row.
                    mDownloadIcon.setOnClickListener(null);
                    mDownloadIcon.setClickable(false);
                    break;
                case AirportItemUtils.STATE_SEARCH_MODE:
                    mDownloadIcon.setOnClickListener(null);
                    mDownloadIcon.setClickable(false);
                    break;
                default:
                    // Unknown states fail here, which also keeps them from reaching updateUIState.
                    throw new IllegalStateException("STATE_UNKNOWN not implemented");
            }
        }

        private void hideDownloadingInfo(@NonNull AirportItemViewHolder holder) {
            holder.mDownloadingInfo.setVisibility(View.GONE);
            holder.mDownloadingInfo.setText("");
        }

        private void updateActionIcon(@NonNull AirportItemViewHolder holder, @DrawableRes int icon) {
            holder.mDownloadIcon.setVisibility(View.VISIBLE);
            holder.mDownloadIcon.setImageResource(icon);
        }

        private void updateProgress(@NonNull AirportItemViewHolder holder, @NonNull AirportListItem item) {
            holder.mDownloadingInfo.setText(
                    Utils.readableFileSize(item.getDownloadedSize()) + " / " +
                            Utils.readableFileSize(item.getTotalSize()));
        }
    }

    //endregion
}
