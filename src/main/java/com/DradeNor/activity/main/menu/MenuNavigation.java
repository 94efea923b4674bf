/*
 * Callback contract the drawer uses to request navigation, together with the integer ids that link
 * each MenuItem to the action MenuFragment.onItemClick invokes.
 */
package com.DradeNor.activity.main.menu;

public interface MenuNavigation {

  int MENU_ITEM_NEW_FLIGHT = 100;
  int MENU_ITEM_FLIGHTS = 101;
  int MENU_ITEM_MAPS = 102;
  int MENU_ITEM_MAPS_LIST = 103;
  int MENU_ITEM_AIRPORTS = 105;
  int MENU_ITEM_AIRCRAFT = 106;
  int MENU_ITEM_FUEL_ORDER = 107;
  int MENU_ITEM_DATA = 108;
  int MENU_ITEM_WEATHER_US = 109;
  int MENU_ITEM_WEATHER_EU = 110;
  int MENU_ITEM_SETTINGS = 111;
  int MENU_ITEM_SUPPORT = 112;

  void actionNewFlight();

  void actionOpenFlights();

  void actionOpenCharts();

  void actionOpenCharts(String title);

  void actionOpenCharts(int airportId);

  void actionOpenChartsList();

  void actionOpenAirports();

  void actionOpenAircraft();

  void actionOpenFuelOrder();

  void actionOpenData();

  void actionOpenWeatherUS();

  void actionOpenWeatherEU();

  void actionOpenSettings();

  void actionOpenSupport();

  /**
   * Shop and sign-out come from the fragment's buttons rather than list rows, so neither has an
   * item id.
   */
  void actionOpenShop();

  void actionSignOut();
}
