/*
 * Supplies the drawer's rows from its own mMenu list instead of ArrayAdapter's storage, so
 * getCount, getItem and getItemId all read mMenu. Each row shows its icon and label. The Data row
 * also shows an AIRAC status built by comparing the locally stored AIRAC with the server value
 * last passed to setDataInfo. MenuFragment fills the list through resetMenu and pushes server data
 * through setDataInfo, which redraws only when a value changed.
 */
package com.DradeNor.activity.main.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.DradeNor.R;
import com.DradeNor.activity.data.AiracUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MenuItemsAdapter extends ArrayAdapter<MenuItem> {

  public final ArrayList<MenuItem> mMenu;

  public String mServerAirac;
  public boolean mHasDataUpdate;

  public MenuItemsAdapter(Context context) {
    // Resource id 0 is passed because getView inflates its own row layout.
    super(context, 0);
    mMenu = new ArrayList<>();
  }

  @Override public int getCount() {
    return mMenu.size();
  }

  @NonNull @Override public MenuItem getItem(int position) {
    return mMenu.get(position);
  }

  /**
   * The item id is the MenuItem id, for example 108 for Data, which MenuFragment.onItemClick
   * switches on.
   */
  @Override public long getItemId(int position) {
    return getItem(position).getId();
  }

  @NonNull @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    // Rows are recycled, so a reused view may come from any earlier row. That is why initAiracView
    // sets the AIRAC container's visibility in both branches.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_menu, parent, false);
    }

    MenuItem item = getItem(position);
    ((ImageView) convertView.findViewById(R.id.item_main_menu_icon)).setImageResource(item.getIconId());
    ((TextView) convertView.findViewById(R.id.item_main_menu_label)).setText(item.getLabelId());

    initAiracView(convertView, item);
    return convertView;
  }

  public void resetMenu(@NonNull ArrayList<MenuItem> items) {
    mMenu.clear();
    mMenu.addAll(items);
  }

  public void setDataInfo(String serverAirac, boolean hasDataUpdate) {
    // Returns early when both values are unchanged. TextUtils.equals treats two nulls as equal, so
    // repeated null AIRAC values cause no redraw.
    if (TextUtils.equals(mServerAirac, serverAirac) && mHasDataUpdate == hasDataUpdate) {
      return;
    }

    mServerAirac = serverAirac;
    mHasDataUpdate = hasDataUpdate;
    notifyDataSetChanged();
  }


  private void initAiracView(View convertView, MenuItem item) {
    if (item.getId() == MenuNavigation.MENU_ITEM_DATA) {
      convertView.findViewById(R.id.item_main_menu_airac_container).setVisibility(View.VISIBLE);

      String localAirac = AiracUtils.getAiracLocal(getContext());
      Calendar calendarAirac = AiracUtils.getDateFromAirac(localAirac);
      String localAiracVersion = AiracUtils.getAiracVersion(localAirac);
      String serverAiracVersion = AiracUtils.getAiracVersion(mServerAirac);

      // There are three outcomes. If the local AIRAC has no parseable date, the row shows the red
      // no-data message. If the local version is non-empty and equals the server's, the local
      // AIRAC is shown in yellow when an update is pending and in green otherwise. In any other
      // case, such as differing versions, it is shown in red with the no-data icon.
      if (calendarAirac == null) {
        initAiracView(
            convertView, getContext().getString(R.string.msg_no_airac_data),
            R.color.color15_red, R.drawable._ic_airac_no_data);
      } else if (!TextUtils.isEmpty(localAiracVersion) && TextUtils.equals(
          localAiracVersion, serverAiracVersion)) {

        if (mHasDataUpdate) {
          initAiracView(convertView, localAirac,
              R.color.color11_yellow, R.drawable._ic_airac_has_update);
        } else {
          initAiracView(convertView, localAirac,
              R.color.color13_bright_green, R.drawable._ic_airac_updated);
        }
      } else {
        initAiracView(
            convertView,
            localAirac,
            R.color.color15_red,
            R.drawable._ic_airac_no_data);
      }
    } else {
      // Non-Data rows hide the AIRAC area, which a recycled Data row may have left visible.
      convertView.findViewById(R.id.item_main_menu_airac_container).setVisibility(View.GONE);
    }
  }

  /**
   * Applies one AIRAC status to a row: the icon, the text and the text colour resolved from the
   * colour resource.
   */
  private void initAiracView(View convertView, String text, @ColorRes int colorRes,
      @DrawableRes int iconRes) {

    ((ImageView) convertView.findViewById(R.id.item_main_menu_airac_icon)).setImageResource(iconRes);
    ((TextView) convertView.findViewById(R.id.item_main_menu_airac_text)).setText(text);
    ((TextView) convertView.findViewById(R.id.item_main_menu_airac_text)).setTextColor(
        ContextCompat.getColor(getContext(), colorRes));
  }
}
