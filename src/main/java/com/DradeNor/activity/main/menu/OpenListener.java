/*
 * Callback for when the drawer opens, which MenuFragment uses to refresh its rows and name.
 */
package com.DradeNor.activity.main.menu;

public interface OpenListener {

  void onDrawerOpened();
}
