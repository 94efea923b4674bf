/*
 * Immutable description of one drawer row: a MenuNavigation id, an icon drawable and a label
 * string.
 */
package com.DradeNor.activity.main.menu;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class MenuItem {

  public final int mId;
  public final int mIconId;
  public final int mLabelId;

  public MenuItem(int id, @DrawableRes int iconId, @StringRes int labelId) {
    mId = id;
    mIconId = iconId;
    mLabelId = labelId;
  }

  public int getIconId() {
    return mIconId;
  }

  /**
   * Returned as long so it can serve directly as the adapter's item id.
   */
  public long getId() {
    return mId;
  }

  public int getLabelId() {
    return mLabelId;
  }
}
