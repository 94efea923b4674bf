/*
 * Builds the navigation drawer's content: a header with the user's name, email and licence state,
 * a list of menu rows supplied by MenuItemsAdapter, and shop and sign-out buttons. Taps on rows
 * and buttons are forwarded to a MenuNavigation listener set from outside. Between onStart and
 * onStop the fragment is registered on the default EventBus and receives data-state,
 * account-detail and subscription events. Each is handled on the UI thread to update the Data row,
 * the user name or the licence reminder. A BriefingOnlyPresenter switches the list between a full
 * and a reduced menu.
 */
package com.DradeNor.activity.main.menu;

import lorrevio.App;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apinew.jobs.AccountSubscriptionJob;
import apinew.jobs.GetAccountDetailsJob;

import com.DradeNor.R;
import com.DradeNor.UpdateDataUtils;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.UserInfo;

public class MenuFragment extends Fragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, OpenListener {

  /**
   * These view fields are assigned in onCreateView, so they are null until the view exists.
   */
  public LinearLayout mBtnShop, mBtnSignOut;
  public TextView mTvUserName, mTvUserEmail, mTvLicenseType, mTvLicenseRemind;
  public ListView mMenuList;
  public TextView mTvAppVersion;
  /**
   * Created in onCreate, before onCreateView hands it to the list in initViews.
   */
  public MenuItemsAdapter mAdapter;
  /**
   * Null until setNavigationListener is called, and both click handlers return early while it is
   * null.
   */
  public MenuNavigation mListener;

  /**
   * Built when the fragment is constructed but only started in onStart, after onCreate has created
   * mAdapter and onCreateView has bound the views its callbacks write to. The enabled branch swaps
   * in the reduced menu and hides the shop button. The disabled branch restores both and shows the
   * package name again.
   */
  public final BriefingOnlyPresenter mBriefingOnlyPresenter =
      new BriefingOnlyPresenter(App.getFeatureManager(), new BriefingOnlyView() {
        @Override public void onBriefingOnlyModeEnabled() {
          mAdapter.resetMenu(getBriefingOnlyMenuItems());
          mBtnShop.setVisibility(View.INVISIBLE);
          mTvLicenseType.setText(R.string.lbl_crew_briefing_only);
        }

        @Override public void onBriefingOnlyModeDisabled() {
          mAdapter.resetMenu(getAllMenuItems());
          mBtnShop.setVisibility(View.VISIBLE);
          mTvLicenseType.setText(UserInfo.getInstance().getCurrentPackage());
        }
      });

  /**
   * Redrawing the rows re-runs the adapter's getView, so the Data row rereads the locally stored
   * AIRAC each time the drawer opens.
   */
  @Override public void onDrawerOpened() {
    mAdapter.notifyDataSetChanged();
    updateUserInfo();
  }

  /**
   * The order here is the on-screen order, and each id needs a matching case in onItemClick for
   * its row to do anything.
   */
  @NonNull private ArrayList<MenuItem> getAllMenuItems() {
    ArrayList<MenuItem> menu = new ArrayList<>();
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_NEW_FLIGHT, R.drawable._ic_menu_new_flight,
        R.string.menu_item_new_flight));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_FLIGHTS, R.drawable._ic_menu_flights,
        R.string.menu_item_flights));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_MAPS, R.drawable._ic_menu_charts,
        R.string.menu_item_maps));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_MAPS_LIST, R.drawable._ic_menu_charts_list,
        R.string.menu_item_maps_list));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_AIRPORTS, R.drawable._ic_menu_airports,
        R.string.menu_item_airports));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_AIRCRAFT, R.drawable._ic_menu_aircraft,
        R.string.menu_item_aircraft));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_FUEL_ORDER, R.drawable._ic_menu_fuel_order,
        R.string.menu_item_fuel_order));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_DATA, R.drawable._ic_menu_data,
        R.string.menu_item_data));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_WEATHER_US, R.drawable._ic_menu_weather_us,
        R.string.menu_item_weather_us));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_WEATHER_EU, R.drawable._ic_menu_weather_eu,
        R.string.menu_item_weather_eu));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_SETTINGS, R.drawable._ic_menu_settings,
        R.string.menu_item_settings));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_SUPPORT, R.drawable._ic_menu_support,
        R.string.menu_item_support));
    return menu;
  }

  /**
   * Same as the full menu but without the new flight, aircraft and fuel order rows.
   */
  @NonNull private ArrayList<MenuItem> getBriefingOnlyMenuItems() {
    ArrayList<MenuItem> menu = new ArrayList<>();
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_FLIGHTS, R.drawable._ic_menu_flights,
        R.string.menu_item_flights));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_MAPS, R.drawable._ic_menu_charts,
        R.string.menu_item_maps));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_MAPS_LIST, R.drawable._ic_menu_charts_list,
        R.string.menu_item_maps_list));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_AIRPORTS, R.drawable._ic_menu_airports,
        R.string.menu_item_airports));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_DATA, R.drawable._ic_menu_data,
        R.string.menu_item_data));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_WEATHER_US, R.drawable._ic_menu_weather_us,
        R.string.menu_item_weather_us));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_WEATHER_EU, R.drawable._ic_menu_weather_eu,
        R.string.menu_item_weather_eu));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_SETTINGS, R.drawable._ic_menu_settings,
        R.string.menu_item_settings));
    menu.add(new MenuItem(MenuNavigation.MENU_ITEM_SUPPORT, R.drawable._ic_menu_support,
        R.string.menu_item_support));
    return menu;
  }

  @Override public void onClick(View v) {
    if (mListener == null) {
      return;
    }

    // Only the two buttons registered in initViews reach here, and any other view id is ignored.
    switch (v.getId()) {
      case R.id.frg_menu_shop:
        mListener.actionOpenShop();
        break;
      case R.id.frg_menu_logout:
        mListener.actionSignOut();
        break;
      default:
        break;
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (mListener == null) {
      return;
    }

    // The id comes from the adapter's getItemId, which is MenuItem.mId rather than the position,
    // so it stays correct in both menus. For example, tapping Data gives 108 and calls
    // actionOpenData.
    switch ((int) id) {
      case MenuNavigation.MENU_ITEM_NEW_FLIGHT:
        mListener.actionNewFlight();
        break;
      case MenuNavigation.MENU_ITEM_FLIGHTS:
        mListener.actionOpenFlights();
        break;
      case MenuNavigation.MENU_ITEM_MAPS:
        mListener.actionOpenCharts();
        break;
      case MenuNavigation.MENU_ITEM_MAPS_LIST:
        mListener.actionOpenChartsList();
        break;
      case MenuNavigation.MENU_ITEM_AIRPORTS:
        mListener.actionOpenAirports();
        break;
      case MenuNavigation.MENU_ITEM_AIRCRAFT:
        mListener.actionOpenAircraft();
        break;
      case MenuNavigation.MENU_ITEM_FUEL_ORDER:
        mListener.actionOpenFuelOrder();
        break;
      case MenuNavigation.MENU_ITEM_DATA:
        mListener.actionOpenData();
        break;
      case MenuNavigation.MENU_ITEM_WEATHER_US:
        mListener.actionOpenWeatherUS();
        break;
      case MenuNavigation.MENU_ITEM_WEATHER_EU:
        mListener.actionOpenWeatherEU();
        break;
      case MenuNavigation.MENU_ITEM_SETTINGS:
        mListener.actionOpenSettings();
        break;
      case MenuNavigation.MENU_ITEM_SUPPORT:
        mListener.actionOpenSupport();
        break;
      default:
        break;
    }
  }

  /**
   * Runs from onCreateView after every view field is found. The licence reminder starts empty
   * until a subscription event fills it.
   */
  private void initViews() {
    mBtnShop.setOnClickListener(this);
    mBtnSignOut.setOnClickListener(this);

    updateUserInfo();
    mTvUserEmail.setText(UserInfo.getInstance().getEmail());
    mTvLicenseType.setText(UserInfo.getInstance().getCurrentPackage());
    mTvLicenseRemind.setText(null);

    mMenuList.setAdapter(mAdapter);
    mMenuList.setOnItemClickListener(this);

    mTvAppVersion.setText("v. 7.7.1 (3430)");
  }

  /**
   * Does nothing when the event carries no response. Otherwise it hands the server AIRAC string
   * and the update flag to the adapter, which redraws only if either value changed.
   */
  private void refreshMenuList(final FetchDataStateJob.ResultEvent event) {
    if (event.getResponse() != null) {
      final String airacVersion = event.getResponse().getAiracVersion();
      final boolean isUpdateNeeded = UpdateDataUtils.isNeedUpdateWithNotInstalledSyncTasks(
          event.getResponse().getProductListData());

      mAdapter.setDataInfo(airacVersion, isUpdateNeeded);
    }
  }

  private void updateLicenceView(AccountSubscriptionJob.SubscriptionsEvent result) {
    // Returns while the fragment is detached, because getString and getContext below need an
    // attached host.
    if (getActivity() == null) {
      return;
    }

    // The expiry is treated as seconds and scaled to milliseconds to match the server time.
    // Example: expires 1000000 gives 1000000000 ms, and with server time 913600000 the gap is
    // 86400000 ms, exactly one day, so remind is 1 and the green text shows. toDays truncates, so
    // a gap of 23 hours gives 0 and the red expired message.
    long expires = Long.valueOf(result.getUserMembership().getExpires()) * 1000;
    int remind = (int) TimeUnit.MILLISECONDS.toDays(expires - result.getServerDateTime());

    if (remind > 0) {
      // The resource string is formatted with the day count under Locale.US and the result is then
      // parsed as HTML before display.
      String daysRemaining = getString(R.string.msg_days_remaining);
      mTvLicenseRemind.setText(
          Html.fromHtml(String.format(Locale.US, daysRemaining, remind)));
      mTvLicenseRemind.setTextColor(
          ContextCompat.getColor(getContext(), R.color.color13_bright_green));
    } else {
      mTvLicenseRemind.setText(R.string.msg_license_expired);
      mTvLicenseRemind.setTextColor(
          ContextCompat.getColor(getContext(), R.color.color15_red));
    }
  }

  /**
   * Called at view creation, on every drawer opening and after a successful account-details event,
   * joining first and last name with one space.
   */
  private void updateUserInfo() {
    mTvUserName.setText(UserInfo.getInstance().getFirstName()
        + " "
        + UserInfo.getInstance().getLastName());
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The adapter starts empty, and its rows arrive through the presenter's resetMenu calls.
    mAdapter = new MenuItemsAdapter(getContext());
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.frg_menu, container, false);

    mBtnShop = rootView.findViewById(R.id.frg_menu_shop);
    mBtnSignOut = (LinearLayout) rootView.findViewById(R.id.frg_menu_logout);
    mTvUserName = rootView.findViewById(R.id.frg_menu_user_name);
    mTvUserEmail = (TextView) rootView.findViewById(R.id.frg_menu_user_email);
    mTvLicenseType = (TextView) rootView.findViewById(R.id.frg_menu_license_type);
    mTvLicenseRemind = (TextView) rootView.findViewById(R.id.frg_menu_license_remind);
    mMenuList = rootView.findViewById(R.id.frg_menu_list);
    mTvAppVersion = rootView.findViewById(R.id.frg_menu_app_version);

    // Must follow the lookups above, since initViews dereferences every view field.
    initViews();
    return rootView;
  }

  /**
   * Registration here pairs with unregistration in onStop, so bus events only reach the fragment
   * while it is started. fetchDataUpdate receives the application context, not the activity.
   */
  @Override public void onStart() {
    super.onStart();
    mBriefingOnlyPresenter.onStart();
    EventBus.getDefault().register(this);

    if (getActivity() != null) {
      DataUpdate.fetchDataUpdate(getActivity().getApplicationContext(), true);
    }

  }

  /**
   * Mirrors onStart: it leaves the bus and stops the presenter before the superclass call.
   */
  @Override public void onStop() {
    EventBus.getDefault().unregister(this);
    mBriefingOnlyPresenter.onStop();
    super.onStop();
  }

  /**
   * EventBus by default delivers on the posting thread, so the work is posted to the UI thread.
   * Only events with status 2 refresh the Data row.
   */
  @Subscribe public void onEvent(final FetchDataStateJob.ResultEvent event) {
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        if (event.getStatus() == 2) {
          refreshMenuList(event);
        }
      }
    });
  }

  /**
   * Checks for an attached activity before posting. The name is refreshed only for status 2 with a
   * successful response that carries user data.
   */
  @Subscribe public void onEvent(final GetAccountDetailsJob.GetAccountDetailsEvent event) {
    if (getActivity() == null) {
      return;
    }

    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        if (event.getStatus() == 2
            && event.getResponse() != null
            && event.getResponse().getStatus().isSuccess()
            && event.getResponse().getUserData() != null) {

          updateUserInfo();
        }
      }
    });
  }

  /**
   * Posted to the UI thread like the other handlers, and updateLicenceView itself returns if the
   * fragment has detached by then.
   */
  @Subscribe public void onEvent(final AccountSubscriptionJob.SubscriptionsEvent result) {
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        updateLicenceView(result);
      }
    });
  }


  /**
   * Called by the host to receive menu actions. Passing null turns the buttons and rows into
   * no-ops.
   */
  public void setNavigationListener(MenuNavigation listener) {
    mListener = listener;
  }
}
