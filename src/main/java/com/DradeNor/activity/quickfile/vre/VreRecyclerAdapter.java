/*
 * Shows a list of TagRoutePart items as styled text items and forwards taps to an
 * OnVREItemListener. Data arrives through swapData, which refills the adapter's own list and
 * refreshes every row; until then mData is null and the adapter reports zero items.
 * getItemViewType returns each part's tag type, and onBindViewHolder uses that type to pick the
 * background and text colour, while every type shares the one layout inflated in
 * onCreateViewHolder.
 */
package com.DradeNor.activity.quickfile.vre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.quickfile.vre.dialogs.OnVREItemListener;
import com.DradeNor.routeparser.tag.TagRoutePart;
import com.DradeNor.routeparser.tag.TagType;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class VreRecyclerAdapter extends RecyclerView.Adapter<VreRecyclerAdapter.ViewHolder> {
    public static final String TAG = VreRecyclerAdapter.class.getSimpleName();

    public final Context mContext;
    public final OnVREItemListener mVREItemListener;
    /**
     * This field is null until the first swapData call; the guards in getItemCount and
     * getItemViewType cover that state.
     */
    public List<TagRoutePart> mData;

    public VreRecyclerAdapter(@NonNull final Context context,
                       final OnVREItemListener vreItemListener) {
        mContext = context;
        mVREItemListener = vreItemListener;
    }

    /**
     * From JELLY_BEAN on, View.setBackground is used; older releases fall back to
     * setBackgroundDrawable.
     */
    private void setBackground(View view, @DrawableRes int resId) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(ContextCompat.getDrawable(mContext, resId));
        } else {
            view.setBackgroundDrawable(ContextCompat.getDrawable(mContext, resId));
        }
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }

        return mData.size();
    }

    @Override
    public @TagType.VreItemType int getItemViewType(int position) {
        // A position at or past the end, or having no data yet, yields TYPE_UNKNOWN instead of
        // throwing.
        if (mData != null && mData.size() > position) {
            return mData.get(position).getType();
        }

        // unknown item type by default
        return TagType.TYPE_UNKNOWN;
    }

    /**
     * Clears mData and adds the given items into it, so the adapter holds its own list rather than
     * the caller's reference; a null argument throws from addAll. notifyDataSetChanged then
     * rebinds every row.
     */
    public void swapData(List<TagRoutePart> list) {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        mData.clear();
        mData.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The text is set first so every type shows its part's text, except TYPE_DCT, which clears
        // it again below.
        viewHolder.mTextView.setText(mData.get(position).getText());

        // Types not listed here keep whatever background and text colour the bound view already
        // has.
        switch (getItemViewType(position)) {
            case TagType.TYPE_UNKNOWN: // unknown
                setBackground(viewHolder.mTextView, R.drawable.vre_item_unknown);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_white));
                break;
            case TagType.TYPE_POINT: // waypoint
                setBackground(viewHolder.mTextView, R.drawable.vre_item_waypoint);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_white));
                break;
            case TagType.TYPE_AIRPORT_VFR: // VFR airport
                setBackground(viewHolder.mTextView, R.drawable.vre_item_airport_vfr);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_white));
                break;
            case TagType.TYPE_AIRPORT_IFR: // IFR airport
                setBackground(viewHolder.mTextView, R.drawable.vre_item_airport_ifr);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_white));
                break;
            case TagType.TYPE_AIRWAY: // airway
                setBackground(viewHolder.mTextView, R.drawable.vre_item_airway);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_dark_grey_four));
                break;
            // DCT items show only the dct_dark icon, placed on the left as a compound drawable
            // over the airway background.
            case TagType.TYPE_DCT: // direct segment, shown as an icon only
                setBackground(viewHolder.mTextView, R.drawable.vre_item_airway);
                viewHolder.mTextView.setText("");
                viewHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dct_dark, 0, 0, 0);
                break;
            case TagType.TYPE_STAY: // stay
                setBackground(viewHolder.mTextView, R.drawable.vre_item_stay);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_dark_grey_four));
                break;
            case TagType.TYPE_SID_STAR: // SID / STAR
                setBackground(viewHolder.mTextView, R.drawable.vre_item_sid_star);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_dark_grey_four));
                break;
            // Both instruction types share one style.
            case TagType.TYPE_INSTRUCTION_FLIGHT_SPEED_LEVEL: // instructions
            case TagType.TYPE_INSTRUCTION_FLIGHT_RULES:
                setBackground(viewHolder.mTextView, R.drawable.vre_item_instruction);
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.rr_dark_grey_four));
                break;
        }

        // The listener captures position as it was at bind time and reads mData when clicked, so
        // the item passed is whatever sits at that index at the moment of the tap.
        viewHolder.mTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVREItemListener.onVREItemClick(mData.get(position), position);

                        LogUtils.LOGD(TAG, "item: " + mData.get(position));
                    }
                }
        );
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, @TagType.VreItemType int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_vre_part, viewGroup, false);

        return new ViewHolder((TextView) v);
    }

    /**
     * Holds the item's root TextView, which is the only view the adapter styles and attaches a
     * click listener to.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextView;

        public ViewHolder(TextView itemView) {
            super(itemView);

            mTextView = itemView;
        }
    }
}
