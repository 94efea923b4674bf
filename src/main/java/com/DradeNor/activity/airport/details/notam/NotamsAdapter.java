/*
 * Feeds a RecyclerView with NOTAM and SNOWTAM entries. refreshList copies a list into mData, and
 * getItemViewType asks each entry for its internal type. onCreateViewHolder then turns type 0 into
 * a plain NOTAM row and type 1 into a SNOWTAM row. Both row holders extend one base, which fills
 * the type and id labels before each subclass fills its own fields in initView. Free text from the
 * SNOWTAM items and the NOTAM message goes through HighlightTextUtils with one shared regex and
 * colour, so the listed runway and closure words stand out.
 */
package com.DradeNor.activity.airport.details.notam;

import lorrevio.App;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apinew.model.Notam;

import com.DradeNor.HighlightTextUtils;
import com.DradeNor.R;
import com.DradeNor.activity.airport.AirportsUtils;

import java.util.ArrayList;

public class NotamsAdapter extends RecyclerView.Adapter<NotamsAdapter.BaseNotamItemViewHolder> {

    /**
     * Resolved once when the class is loaded, through the app-wide context, so App.getAppContext()
     * must already return a context the first time this class is touched.
     */
    public static final int HIGHLIGHT_COLOR = ContextCompat.getColor(App.getAppContext(), R.color.rr_red_one);

    /**
     * The word boundaries on both sides mean "CLSD" is matched in "RWY 09 CLSD", but "RWY" inside
     * "RWYS" is not, because the following S leaves no boundary.
     */
    public static final String NOTAM_HIGHLIGHT_REGEX = "(\\b)(RWY|CLOSURE|CLOSED|RUNWAY|PPR|WIP|CLSD|APPROACH|PROHIBITED)(\\b)";

    public final LayoutInflater mInflater;
    /**
     * The adapter owns this list; refreshList copies entries into it, so later changes to the
     * caller's list do not alter the rows until refreshList is called again.
     */
    public final ArrayList<Notam> mData;

    public NotamsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Whatever getInternalType returns becomes the viewType passed to onCreateViewHolder, so
        // any value other than 0 or 1 ends in the exception there.
        return mData.get(position).getInternalType();
    }

    /**
     * Replaces every row and redraws the whole list; notams must not be null, since addAll is
     * called on it directly.
     */
    public void refreshList(ArrayList<Notam> notams) {
        mData.clear();
        mData.addAll(notams);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseNotamItemViewHolder holder, int position) {
        holder.initView(mData.get(position));
    }

    @Override
    public BaseNotamItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 - regular NOTAM, 1 - SNOWTAM
        switch (viewType) {
            case 0:
                return new NotamItemViewHolder(mInflater.inflate(R.layout.item_notam, parent, false));

            case 1:
                return new SnowtamItemViewHolder(mInflater.inflate(R.layout.item_snowtam, parent, false));
        }

        // Reached only for a type that no case matched, for example 2.
        throw new IllegalArgumentException("Unknown notam type: " + viewType);
    }

    /**
     * Shared by both row kinds, so both item_notam and item_snowtam layouts must contain the
     * item_notam_type and item_notam_id views looked up here.
     */
    public static class BaseNotamItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView mNotamTypeText;
        public final TextView mNotamIdText;

        public BaseNotamItemViewHolder(View itemView) {
            super(itemView);
            mNotamTypeText = itemView.findViewById(R.id.item_notam_type);
            mNotamIdText = itemView.findViewById(R.id.item_notam_id);
        }

        public void initView(Notam notam) {
            mNotamTypeText.setText(notam.getType());
            // The id label is built from the whole notam and the row's own context, so it can use
            // localised resources.
            mNotamIdText.setText(AirportsUtils.createNotamIdLabel(notam, itemView.getContext()));
        }
    }

    public static class SnowtamItemViewHolder extends BaseNotamItemViewHolder {
        public final TextView mValidPeriod;
        public final TextView mItemC;
        public final TextView mItemD;
        public final TextView mItemE;
        public final TextView mItemF;
        public final TextView mItemG;
        public final TextView mItemH;
        public final TextView mItemJ;
        public final TextView mItemK;
        public final TextView mItemL;
        public final TextView mItemM;
        public final TextView mItemN;
        public final TextView mItemP;
        public final TextView mItemR;
        public final TextView mItemS;
        public final TextView mItemT;

        public SnowtamItemViewHolder(View itemView) {
            super(itemView);

            mValidPeriod = itemView.findViewById(R.id.item_notam_valid_period);
            mItemC = itemView.findViewById(R.id.item_snowtam_item_c);
            mItemD = itemView.findViewById(R.id.item_snowtam_item_d);
            mItemE = itemView.findViewById(R.id.item_snowtam_item_e);
            mItemF = itemView.findViewById(R.id.item_snowtam_item_f);
            mItemG = itemView.findViewById(R.id.item_snowtam_item_g);
            mItemH = itemView.findViewById(R.id.item_snowtam_item_h);
            mItemJ = itemView.findViewById(R.id.item_snowtam_item_j);
            mItemK = itemView.findViewById(R.id.item_snowtam_item_k);
            mItemL = itemView.findViewById(R.id.item_snowtam_item_l);
            mItemM = itemView.findViewById(R.id.item_snowtam_item_m);
            mItemN = itemView.findViewById(R.id.item_snowtam_item_n);
            mItemP = itemView.findViewById(R.id.item_snowtam_item_p);
            mItemR = itemView.findViewById(R.id.item_snowtam_item_r);
            mItemS = itemView.findViewById(R.id.item_snowtam_item_s);
            mItemT = itemView.findViewById(R.id.item_snowtam_item_t);
        }

        /**
         * Hides the row when original is null or empty; otherwise it formats labelRes with
         * original as its single argument and highlights the result. For example, an item C of
         * "RWY 09 CLSD" is put into lbl_snowtam_c, and RWY and CLSD are coloured. Both branches
         * set text and visibility because holders are recycled, and a row left over from an
         * earlier SNOWTAM would otherwise keep showing its old item.
         */
        private void initItem(TextView target, Context context, @StringRes int labelRes, String original) {
            if (!TextUtils.isEmpty(original)) {
                target.setVisibility(View.VISIBLE);
                String resultForNoCondition = context.getString(labelRes, original);
                target.setText(HighlightTextUtils.
                        highlightTextByRegex(resultForNoCondition, NOTAM_HIGHLIGHT_REGEX, HIGHLIGHT_COLOR, 0));
            } else {
                target.setText("");
                target.setVisibility(View.GONE);
            }
        }

        @Override
        public void initView(Notam notam) {
            // The base fills the type and id first, then this holder adds the validity and the
            // item lines.
            super.initView(notam);
            // The period here is built only from item B, whereas the plain NOTAM holder passes the
            // whole notam together with a context.
            mValidPeriod.setText(AirportsUtils.createSnowtamValidPeriodLabel(notam.getItemB()));
            initItem(mItemC, itemView.getContext(), R.string.lbl_snowtam_c, notam.getItemC());
            initItem(mItemD, itemView.getContext(), R.string.lbl_snowtam_d, notam.getItemD());
            initItem(mItemE, itemView.getContext(), R.string.lbl_snowtam_e, notam.getItemE());
            initItem(mItemF, itemView.getContext(), R.string.lbl_snowtam_f, notam.getItemF());
            initItem(mItemG, itemView.getContext(), R.string.lbl_snowtam_g, notam.getItemG());
            initItem(mItemH, itemView.getContext(), R.string.lbl_snowtam_h, notam.getItemH());
            initItem(mItemJ, itemView.getContext(), R.string.lbl_snowtam_j, notam.getItemJ());
            initItem(mItemK, itemView.getContext(), R.string.lbl_snowtam_k, notam.getItemK());
            initItem(mItemL, itemView.getContext(), R.string.lbl_snowtam_l, notam.getItemL());
            initItem(mItemM, itemView.getContext(), R.string.lbl_snowtam_m, notam.getItemM());
            initItem(mItemN, itemView.getContext(), R.string.lbl_snowtam_n, notam.getItemN());
            initItem(mItemP, itemView.getContext(), R.string.lbl_snowtam_p, notam.getItemP());
            initItem(mItemR, itemView.getContext(), R.string.lbl_snowtam_r, notam.getItemR());
            initItem(mItemS, itemView.getContext(), R.string.lbl_snowtam_s, notam.getItemS());
            initItem(mItemT, itemView.getContext(), R.string.lbl_snowtam_t, notam.getItemT());
        }
    }

    /**
     * Row for a plain NOTAM: validity, an optional diurnal line taken from item D, and the
     * highlighted message from item E.
     */
    public static class NotamItemViewHolder extends BaseNotamItemViewHolder {
        public final TextView mValidPeriod;
        public final TextView mDiurnal;
        public final TextView mMessage;

        public NotamItemViewHolder(View itemView) {
            super(itemView);

            mValidPeriod = itemView.findViewById(R.id.item_notam_valid_period);
            mDiurnal = itemView.findViewById(R.id.item_notam_diurnal_validity);
            mMessage = itemView.findViewById(R.id.item_notam_message);
        }

        @Override
        public void initView(Notam notam) {
            super.initView(notam);

            mValidPeriod.setText(AirportsUtils.createNotamValidPeriodLabel(notam, itemView.getContext()));
            // Visibility and text are reset on both branches, so a recycled holder never keeps the
            // diurnal line of the previous NOTAM.
            if (TextUtils.isEmpty(notam.getItemD())) {
                mDiurnal.setVisibility(View.GONE);
                mDiurnal.setText(null);
            } else {
                mDiurnal.setVisibility(View.VISIBLE);
                mDiurnal.setText(notam.getItemD());
            }

            if (!TextUtils.isEmpty(notam.getItemE())) {
                // The message is upper-cased before matching, so text stored as "rwy closed" is
                // shown as "RWY CLOSED" with both words coloured by the upper-case pattern.
                mMessage.setText(HighlightTextUtils.
                        highlightTextByRegex(notam.getItemE().toUpperCase(), NOTAM_HIGHLIGHT_REGEX, HIGHLIGHT_COLOR, 0));
            } else {
                // Cleared on an empty item E so that a recycled row does not show the previous
                // message.
                mMessage.setText(null);
            }
        }
    }
}
