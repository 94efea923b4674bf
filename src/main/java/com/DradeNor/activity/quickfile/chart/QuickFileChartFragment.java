/*
 * Provides the quick-file chart screen, where the user fills an adep and an ades airport, either
 * by text search or by latitude and longitude, and a route that can be edited as text or as a VRE
 * list, with autorouter results on offer. The fragment is the view for three presenters created in
 * onCreateView. Click, touch, focus, editor and text listeners forward user input to those
 * presenters. The presenters call back through the view interfaces to fill fields, refresh
 * suggestion lists, toggle panels and open dialogs through DialogManager. Event subscriptions
 * follow the lifecycle: subscribe in onStart and unsubscribe in onStop, while the autorouter
 * presenter is stopped only in onDestroy.
 */
package com.DradeNor.activity.quickfile.chart;

import lorrevio.App;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.AirportSearchAdapter;
import com.DradeNor.AirportsUtils;
import com.DradeNor.R;
import com.DradeNor.activity.data.ui.DataActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.plans.view.DividerDecoration;
import com.DradeNor.activity.quickfile.autorouter.AutorouterDialog;
import com.DradeNor.activity.quickfile.autorouter.AutorouterPresenter;
import com.DradeNor.activity.quickfile.autorouter.AutorouterPresenterImpl;
import com.DradeNor.activity.quickfile.autorouter.AutorouterView;
import com.DradeNor.activity.quickfile.autorouter.SortButton;
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterColumn;
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel;
import com.DradeNor.activity.quickfile.chart.views.ShimmerImageButton;
import com.DradeNor.activity.quickfile.event.EventHideKeyboard;
import com.DradeNor.activity.quickfile.event.EventShowSnackBar;
import com.DradeNor.activity.quickfile.vre.VrePresenter;
import com.DradeNor.activity.quickfile.vre.VrePresenterImpl;
import com.DradeNor.activity.quickfile.vre.VreRecyclerAdapter;
import com.DradeNor.activity.quickfile.vre.VreView;
import com.DradeNor.activity.quickfile.vre.data.DataHelperView;
import com.DradeNor.activity.quickfile.vre.dialogs.OnVREItemListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VREBaseDialogActionListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VRESegmentMenuDialog;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportSearch;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.map.features.data.DataMissingView;
import com.DradeNor.routeparser.tag.TagRoutePart;
import com.DradeNor.view.RRSearchView;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;
import utils.UserInfo;

/**
 * Implements five view interfaces so that the presenters and data helpers all call back into this
 * one fragment; most callbacks only touch views or hand their arguments to DialogManager.
 */
public class QuickFileChartFragment extends Fragment implements QuickFileChartView, VreView,
    DataHelperView, DataMissingView, AutorouterView {
  /**
   * Log tag equal to the simple class name, used by the VRE item listener's log line.
   */
  public static final String TAG = QuickFileChartFragment.class.getSimpleName();

  /**
   * Child index in mVreSwitcher for the visual VRE list; enableVreMode selects it, and setData
   * only updates the list while it is shown.
   */
  public static final int VRE_ITEM_VISUAL = 0;
  /**
   * Child index in mVreSwitcher for the plain route text, selected by disableVreMode.
   */
  public static final int VRE_ITEM_TEXT = 1;

  //region[Views]
  public RRSearchView mSearchViewAdep;
  public RRSearchView mSearchViewAdes;
  public ImageButton mBtnAdepClean;
  public ImageButton mBtnAdesClean;
  public ImageButton mBtnReverseAdepAdes;
  public EditText mEtAdepLat;
  public EditText mEtAdepLon;
  public EditText mEtAdesLat;
  public EditText mEtAdesLon;
  public ImageButton mBtnAdepHome;
  public ImageButton mBtnAdepLoc;
  public ImageButton mBtnAdesHome;
  public ImageButton mBtnAdesLoc;
  public EditText mEtRoute;
  public ImageButton mBtnVreMode;
  public ImageButton mBtnVreAdd;
  public LinearLayout mLayoutAutoroute;
  public Button mBtnAdvancedEdit;
  public Button mBtnValidate;
  public Button mBtnAutoroute;
  public ShimmerImageButton mBtnShowRoutes;
  public View mBtnShowRoutesRoot;
  public TextView mBtnRoutesNumber;
  public ViewSwitcher mVreSwitcher;
  public RecyclerView mVreRecyclerView;
  //endregion

  //region[Check lat, lon for airport coordinates]
  public CoordinateHandler mAdepCoordinateHandler;
  /**
   * Each handler pairs one lat/lon field pair with the route field. Both stay null until the end
   * of initViews, so coordinate results reported before initViews runs would have no handler.
   */
  public CoordinateHandler mAdesCoordinateHandler;
  //endregion

  //region[Adapters]
  public VreRecyclerAdapter mVreAdapter;
  /**
   * Created in onCreate, before any view exists; initViews hands them to the search views, and the
   * touch and focus listeners read their counts.
   */
  public AirportSearchAdapter mAdepSearchAdapter;
  public AirportSearchAdapter mAdesSearchAdapter;
  //endregion

  //region[Presenters]
  public QuickFileChartPresenter mPresenter;
  /**
   * Both presenters are given this fragment as their view in onCreateView.
   */
  public VrePresenter mVrePresenter;
  public AutorouterPresenter autorouterPresenter;
  //endregion

  //region[⇩ METHODS LIFECYCLE ⇩]
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    // Builds the two suggestion adapters with the item click listeners below; those listeners are
    // field initializers, so they are already assigned when onCreate runs.
    super.onCreate(savedInstanceState);
    mAdepSearchAdapter = new AirportSearchAdapter(getContext(), mOnSearchAdepItemClick);
    mAdesSearchAdapter = new AirportSearchAdapter(getContext(), mOnSearchAdesItemClick);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflates without attaching, because the framework adds the returned root to the container
    // itself.
    View root = inflater.inflate(R.layout.frg_quick_file_chart, container, false);
    mSearchViewAdep = root.findViewById(R.id.frg_quick_file_chart_et_adep);
    mSearchViewAdes = root.findViewById(R.id.frg_quick_file_chart_et_ades);
    mBtnAdepClean = root.findViewById(R.id.frg_quick_file_chart_btn_adep_clean);
    mBtnAdesClean = root.findViewById(R.id.frg_quick_file_chart_btn_ades_clean);
    mBtnReverseAdepAdes = root.findViewById(R.id.frg_quick_file_chart_btn_reverse);
    mEtAdepLat = root.findViewById(R.id.frg_quick_file_chart_et_adep_lat);
    mEtAdepLon = root.findViewById(R.id.frg_quick_file_chart_et_adep_lon);
    mEtAdesLat = root.findViewById(R.id.frg_quick_file_chart_et_ades_lat);
    mEtAdesLon = root.findViewById(R.id.frg_quick_file_chart_et_ades_lon);
    mBtnAdepHome = root.findViewById(R.id.frg_quick_file_chart_btn_adep_home);
    mBtnAdepLoc = root.findViewById(R.id.frg_quick_file_chart_btn_adep_loc);
    mBtnAdesHome = root.findViewById(R.id.frg_quick_file_chart_btn_ades_home);
    mBtnAdesLoc = root.findViewById(R.id.frg_quick_file_chart_btn_ades_loc);
    mEtRoute = root.findViewById(R.id.frg_quick_file_chart_et_route);
    mBtnVreMode = root.findViewById(R.id.frg_quick_file_chart_btn_switch_vre_mode);
    mBtnVreAdd = root.findViewById(R.id.frg_quick_file_chart_btn_switch_vre_add);
    mLayoutAutoroute = root.findViewById(R.id.frg_quick_file_chart_layout_autoroute);
    mBtnAdvancedEdit = root.findViewById(R.id.frg_quick_file_chart_btn_advanced_edit);
    mBtnValidate = root.findViewById(R.id.frg_quick_file_chart_btn_validate);
    mBtnAutoroute = root.findViewById(R.id.frg_quick_file_chart_btn_autoroute);
    mBtnShowRoutes = root.findViewById(R.id.frg_quick_file_chart_btn_qf_routes);
    mBtnShowRoutesRoot = root.findViewById(R.id.frg_quick_file_chart_btn_qf_routes_root);
    mBtnRoutesNumber = root.findViewById(R.id.frg_quick_file_chart_tv_qf_routes_number);
    mVreSwitcher = root.findViewById(R.id.frg_quick_file_chart_vre_pager);
    mVreRecyclerView = root.findViewById(R.id.frg_quick_file_chart_vre);

    DividerDecoration decoration = new DividerDecoration.Builder(getActivity())
        .setHeight(R.dimen.double_default_divider_height)
        .setWidth(R.dimen.default_divider_height)
        .build();
    mVreRecyclerView.addItemDecoration(decoration);

    // Item taps reach the VRE presenter through mVREItemListener.
    mVreAdapter = new VreRecyclerAdapter(getContext(), mVREItemListener);
    mVreRecyclerView.setAdapter(mVreAdapter);

    // Wrapping flex layout places route parts left to right and starts a new row when one fills;
    // setData later installs a fresh manager set up the same way.
    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
    layoutManager.setFlexWrap(FlexWrap.WRAP);
    layoutManager.setJustifyContent(JustifyContent.FLEX_START);
    mVreRecyclerView.setLayoutManager(layoutManager);

    // Presenters are created only after every view reference is found, so any callback into the
    // view from here on finds them set; each one subscribes or starts here and again in onStart.
    mVrePresenter = new VrePresenterImpl(this, this);
    mVrePresenter.subscribeOnEvents();
    autorouterPresenter = new AutorouterPresenterImpl(getContext(), this);
    autorouterPresenter.onStart();
    mPresenter = new QuickFileChartPresenterImpl(getContext(), this);
    mPresenter.subscribeOnEvents();
    return root;
  }

  @Override public void onStart() {
    super.onStart();

    // Runs on every start to pair with the unsubscribes in onStop; on the first start it follows
    // the calls already made in onCreateView.
    mVrePresenter.subscribeOnEvents();
    mPresenter.subscribeOnEvents();
    autorouterPresenter.onStart();
  }

  @Override public void onResume() {
    super.onResume();
    // Only the autorouter presenter is told about resume.
    autorouterPresenter.onResume();
  }

  @Override public void onStop() {
    // Event subscriptions end before super.onStop; the autorouter presenter keeps running until
    // onDestroy.
    mVrePresenter.unSubscribeFromEvents();
    mPresenter.unSubscribeFromEvents();
    super.onStop();
  }

  @Override public void onDestroy() {
    // Stops the autorouter presenter, matching the onStart calls made in onCreateView and onStart.
    autorouterPresenter.onStop();
    super.onDestroy();
  }

  //endregion

  //region[⇩ METHODS TO OVERRIDE ⇩]
  //region[QuickFileChartView METHODS]

  @Override public void setupViews() {
    // Setup is handed to the presenter rather than done here.
    mPresenter.onActionSetupViews();
  }

  @Override public void setAdepText(String adep, String adepLat, String adepLong) {
    // Drops stale adep suggestions, then writes the name and coordinates and sets both coordinate
    // colors back to white, undoing any error color a CoordinateHandler applied.
    mAdepSearchAdapter.clear();
    mSearchViewAdep.setText(adep);
    mEtAdepLat.setText(adepLat);
    mEtAdepLat.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    mEtAdepLon.setText(adepLong);
    mEtAdepLon.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
  }

  @Override public void setAdesText(String ades, String adesLat, String adesLong) {
    // Same steps as setAdepText, applied to the ades fields.
    mAdesSearchAdapter.clear();
    mSearchViewAdes.setText(ades);
    mEtAdesLat.setText(adesLat);
    mEtAdesLat.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    mEtAdesLon.setText(adesLong);
    mEtAdesLon.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
  }

  @Override public void setRouteText(String route) {
    mEtRoute.setText(route);
    // Moves the cursor to the start of the newly set route.
    mEtRoute.setSelection(0);
  }

  @Override public void setRouteTextError() {
    // Paints the route in the error color; mRouteTextWatcher turns it back to white after the next
    // edit.
    mEtRoute.setTextColor(
        ContextCompat.getColor(getContext(), R.color.color_error_text));
  }

  @Override public void initViews() {
    // Every button shares mOnClickListener, which tells the buttons apart by view id.
    mBtnAdepClean.setOnClickListener(mOnClickListener);
    mBtnAdesClean.setOnClickListener(mOnClickListener);
    mBtnReverseAdepAdes.setOnClickListener(mOnClickListener);
    mBtnAdepHome.setOnClickListener(mOnClickListener);
    mBtnAdepLoc.setOnClickListener(mOnClickListener);
    mBtnAdesHome.setOnClickListener(mOnClickListener);
    mBtnAdesLoc.setOnClickListener(mOnClickListener);
    mBtnVreMode.setOnClickListener(mOnClickListener);
    mBtnVreAdd.setOnClickListener(mOnClickListener);
    mBtnAutoroute.setOnClickListener(mOnClickListener);
    mBtnAdvancedEdit.setOnClickListener(mOnClickListener);
    mBtnShowRoutes.setOnClickListener(mOnClickListener);
    mBtnValidate.setOnClickListener(mOnClickListener);

    // Each search view gets its own search listener and adapter but shares the touch and focus
    // listeners, which tell adep from ades by view id; AllCaps uppercases whatever is typed.
    mSearchViewAdep.init(mSearchAdepListener, mAdepSearchAdapter);
    mSearchViewAdep.setOnTouchListener(mOnTouchListener);
    mSearchViewAdep.setOnFocusChangeListener(mOnFocusChangeListener);
    mSearchViewAdep.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    mSearchViewAdep.clearFocus();

    mSearchViewAdes.init(mSearchAdesListener, mAdesSearchAdapter);
    mSearchViewAdes.setOnTouchListener(mOnTouchListener);
    mSearchViewAdes.setOnFocusChangeListener(mOnFocusChangeListener);
    mSearchViewAdes.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    mSearchViewAdes.clearFocus();

    // Route input is uppercased first and then passed through mFilterLetterOrDigitOrAp, since
    // filters run in array order; the Done key applies the route through mOnEditorActionListener.
    mEtRoute.addTextChangedListener(mRouteTextWatcher);
    mEtRoute.setOnEditorActionListener(mOnEditorActionListener);
    mEtRoute.setImeOptions(EditorInfo.IME_ACTION_DONE);
    mEtRoute.setFilters(
        new InputFilter[] { new InputFilter.AllCaps(), mFilterLetterOrDigitOrAp });
    mEtRoute.setRawInputType(InputType.TYPE_CLASS_TEXT);

    // Coordinate fields are uppercased, have suggestions turned off, and return to white on every
    // edit through their own TextChangeWatcher.
    mEtAdepLat.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    mEtAdepLat.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mEtAdepLat.addTextChangedListener(new TextChangeWatcher(mEtAdepLat));
    mEtAdepLon.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    mEtAdepLon.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mEtAdepLon.addTextChangedListener(new TextChangeWatcher(mEtAdepLon));
    // Only the longitude field reacts to Done. It sends both adep coordinates to the presenter
    // together with mAdepCoordinateHandler, which is read at the moment of the key press and so is
    // already set. Returning true consumes Done, and other actions fall through.
    mEtAdepLon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String lat = mEtAdepLat.getText().toString();
          String lon = mEtAdepLon.getText().toString();
          mPresenter.onActionSetAdepAirportUsingCoordinates(lat, lon, mAdepCoordinateHandler);
          return true;
        }
        return false;
      }
    });

    mEtAdesLat.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    mEtAdesLat.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mEtAdesLat.addTextChangedListener(new TextChangeWatcher(mEtAdesLat));
    mEtAdesLon.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    mEtAdesLon.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mEtAdesLon.addTextChangedListener(new TextChangeWatcher(mEtAdesLon));
    // Ades counterpart of the adep Done handler above, reporting to mAdesCoordinateHandler.
    mEtAdesLon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String lat = mEtAdesLat.getText().toString();
          String lon = mEtAdesLon.getText().toString();
          mPresenter.onActionSetAdesAirportUsingCoordinates(lat, lon, mAdesCoordinateHandler);
          return true;
        }
        return false;
      }
    });

    // Created last; when a coordinate pair is valid, each handler moves focus to the route field.
    mAdepCoordinateHandler = new CoordinateHandler(mEtAdepLat, mEtAdepLon, mEtRoute);
    mAdesCoordinateHandler = new CoordinateHandler(mEtAdesLat, mEtAdesLon, mEtRoute);
  }

  @Override public void clearAdepSearchAdapter() {
    mAdepSearchAdapter.clear();
  }

  @Override public void clearAdesSearchAdapter() {
    mAdesSearchAdapter.clear();
  }

  @Override public void disableVreMode() {
    // Shows the text child and sets the icon of the button that turns visual mode back on.
    mVreSwitcher.setDisplayedChild(VRE_ITEM_TEXT);
    mBtnVreMode.setImageResource(R.drawable._ic_vre_turn_on);
  }

  @Override public void enableVreMode() {
    // Shows the visual list and sets the icon of the button that turns it off.
    mVreSwitcher.setDisplayedChild(VRE_ITEM_VISUAL);
    mBtnVreMode.setImageResource(R.drawable._ic_vre_turn_off);
  }

  /**
   * setDuration replaces LENGTH_LONG with 5000 ms, and the lint suppression covers that raw value.
   * Nothing is shown when getActivity returns null, such as after detach.
   */
  @SuppressLint("WrongConstant") @Override public void showSnackBar(String message) {
    if (getActivity() != null) {
      Snackbar.make(getActivity().findViewById(android.R.id.content), message,
          Snackbar.LENGTH_LONG)
          .setDuration(5000)
          .show();
    }
  }

  @Override public void showNoInternetDialog() {
    // Passes the current lifecycle state along with the activity's fragment manager to
    // DialogManager.
    DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(),
        this.getActivity().getSupportFragmentManager());
  }

  @Override public void showProgressDialog() {
    DialogManager.showSavingPlanProgressDialog(getFragmentManager(),
        getString(R.string.dlg_saving_plan_in_progress_message));
  }

  @Override public void hideProgressDialog() {
    DialogManager.hideProgressDialog(getFragmentManager());
  }

  @Override public void refreshRoutesButtonLoadingAnimation(boolean enable) {
    if (enable) {
      // Shows or removes the shimmer placeholder on the routes button.
      mBtnShowRoutes.showAnimatedPlaceHolder(400.0f);
    } else {
      mBtnShowRoutes.removePlaceHolder();
    }
  }

  @Override
  public void switchOnRouteButton(int loadedRoutes) {
    // Full opacity plus a visible count marks the routes button as active; switchOffRouteButton
    // dims it to half opacity and hides and clears the count.
    mBtnShowRoutesRoot.setAlpha(1.0f);
    mBtnRoutesNumber.setVisibility(View.VISIBLE);
    mBtnRoutesNumber.setText(String.valueOf(loadedRoutes));
  }

  @Override
  public void switchOffRouteButton() {
    mBtnShowRoutesRoot.setAlpha(0.5f);
    mBtnRoutesNumber.setVisibility(View.GONE);
    mBtnRoutesNumber.setText(null);
  }

  @Override public void showAutoroutePanel(boolean showSwitched) {
    // The add button and the autoroute controls take turns: true hides the add button and shows
    // the routes button and autoroute layout, and false does the reverse.
    mBtnVreAdd.setVisibility(showSwitched ? View.GONE : View.VISIBLE);
    mBtnShowRoutesRoot.setVisibility(showSwitched ? View.VISIBLE : View.GONE);
    mLayoutAutoroute.setVisibility(showSwitched ? View.VISIBLE : View.GONE);
  }

  @Override public void onStartDataUpdate() {
    // Starts DataActivity from the hosting activity.
    startActivity(new Intent(getActivity(), DataActivity.class));
  }

  //endregion

  //region[VreView METHODS]

  @Override public void setData(List<TagRoutePart> routeParts) {
    // New route parts are applied only while the visual child is displayed; in text mode the call
    // does nothing. A fresh wrapping flexbox manager is installed before the adapter swaps its
    // data.
    if (mVreSwitcher.getDisplayedChild() == VRE_ITEM_VISUAL) {

      FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
      layoutManager.setFlexWrap(FlexWrap.WRAP);
      layoutManager.setJustifyContent(JustifyContent.FLEX_START);

      mVreRecyclerView.setLayoutManager(layoutManager);

      mVreAdapter.swapData(routeParts);
    }
  }

  public OnVREItemListener mVREItemListener = new OnVREItemListener() {
    // Forwards the tapped part and its adapter position to the VRE presenter.
    @Override public void onVREItemClick(@NonNull TagRoutePart model, int position) {
      LogUtils.LOGD(TAG, "onVREItemClick from adapter's item");
      mVrePresenter.clickOnVREItem(model, position);
    }
  };

  @Override public void showVREPointDialog(@NonNull RoutePart routePart,
      @Nullable RoutePart prevRoutePart,
      @NonNull VREBaseDialogActionListener listener) {
    // Each VRE dialog method passes its arguments unchanged to DialogManager together with this
    // fragment's manager.
    DialogManager.showVREPointDialog(getFragmentManager(), routePart, prevRoutePart, listener);
  }

  @Override public void showVREDctDialog(@NonNull IRoutePoint fromPoint,
      @NonNull IRoutePoint toPoint,
      boolean showInsert, @NonNull VREBaseDialogActionListener listener) {
    DialogManager.showDctVreDialog(getFragmentManager(), fromPoint, toPoint, showInsert, listener);
  }

  @Override public void showInstructionStayVREDialog(@NonNull RoutePart routePart,
      @NonNull VREBaseDialogActionListener listener) {
    DialogManager.showInstructionStayVREDialog(getFragmentManager(), routePart, listener, true);
  }

  @Override public void showVREErrorDialog(@NonNull RoutePart routePart,
      @NonNull VREBaseDialogActionListener listener) {
    DialogManager.showVREErrorDialog(getFragmentManager(), routePart, listener);
  }

  @Override public void showVREAirwayDialog(@NonNull RoutePart routePart,
      IRoutePoint prevRoutePoint,
      IRoutePoint nextRoutePoint,
      VRESegmentMenuDialog.Companion.OnAirwayActionListener listener) {
    DialogManager.showVRESegmentDialog(getFragmentManager(), routePart, prevRoutePoint,
        nextRoutePoint, listener);
  }
  //endregion

  //endregion

  @Override public void onDataMissing(@NonNull OnActionClickListener listener) {
    // Shows the missing-data dialog, and the given listener handles its action.
    DialogManager.showDataMissingDialog(getFragmentManager(), listener);
  }

  @Override public void onDataUpdated() {
    // Not needed.
  }

  @Override public void refreshAutorouterDialog(
      @NonNull List<AutorouterItemModel> autorouterItemModels,
      @NonNull UUID id, boolean loading) {
    // Looks up the autorouter dialog by its tag and refreshes its items and loading state. If
    // there is no manager, no fragment under that tag, or a fragment whose dialog is not created,
    // the update is dropped.
    FragmentManager manager = getFragmentManager();
    if (manager != null) {
      AutorouterDialog dialog =
          (AutorouterDialog) manager.findFragmentByTag(AutorouterDialog.Companion.getTAG());
      if (dialog != null && dialog.getDialog() != null) {
        dialog.refreshItems(autorouterItemModels);
        dialog.refreshLoading(loading);
      }
    }
  }

  @Override public void refreshAutorouterDialogLoading(boolean loading) {
    // Same lookup as refreshAutorouterDialog, updating only the loading state.
    FragmentManager manager = getFragmentManager();
    if (manager != null) {
      AutorouterDialog dialog =
          (AutorouterDialog) manager.findFragmentByTag(AutorouterDialog.Companion.getTAG());
      if (dialog != null && dialog.getDialog() != null) {
        dialog.refreshLoading(loading);
      }
    }
  }

  @Override public void showAutorouterDialog(@NonNull Context context,
      @NonNull List<AutorouterItemModel> models, boolean loading,
      @NonNull UUID parentId, AutorouterColumn column, SortButton.Companion.Order sortOrder) {
    // If UserInfo reports expiredInDays of zero or less, a snackbar is shown instead of the
    // dialog. For example, 0 stops here while 1 opens the dialog.
    int expiredInDays = UserInfo.getInstance().expiredInDays();
    if (expiredInDays <= 0) {
      showSnackBar(getString(R.string.lbl_autorouter_not_available));
      return;
    }
    // Every dialog callback is forwarded to the autorouter presenter; on hide, the dialog passes
    // back its current column and sort order.
    AutorouterDialog.newInstance(models, parentId, loading, column, sortOrder,
        new AutorouterDialog.ActionListener() {
          @Override public void onItemSelect(@NonNull UUID id) {

            autorouterPresenter.onActionSelectRoute(id);
          }

          @Override
          public void onActionStopLoading() {

            autorouterPresenter.onActionStopLoading();
          }

          @Override
          public void onActionStartLoading() {

            autorouterPresenter.onActionStartLoading();
          }

          @Override
          public void onActionHideDialog(AutorouterColumn column, SortButton.Companion.Order order) {
            autorouterPresenter.onActionHideDialog(column, order);
          }
        }).showDialog(getFragmentManager());
  }

  @Override public void dismissAutorouterDialog(@Nullable String toast) {
    // Dismisses the autorouter dialog only while it is showing. A non-empty message is then shown
    // as a snackbar whether or not a dialog was found; without a fragment manager, neither step
    // happens.
    FragmentManager manager = getFragmentManager();
    if (manager != null) {
      DialogFragment dialog =
          (AutorouterDialog) manager.findFragmentByTag(AutorouterDialog.Companion.getTAG());
      if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
        dialog.dismiss();
      }

      if (toast != null && !toast.isEmpty()) {
        showSnackBar(toast);
      }
    }
  }

  @Override
  public void openHomeLocationScreen() {
    FragmentActivity activity = getActivity();
    // Acts only when hosted by MainActivity and ignores the request otherwise; the prompt is
    // posted as an EventShowSnackBar event instead of being shown directly.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).actionOpenHomeLocation(null);
      EventBus.getDefault().post(new EventShowSnackBar("Please set Home Location"));
    }
  }

  /**
   * On item click methods.
   */
  public final View.OnClickListener mOnClickListener = new View.OnClickListener() {

    // Dispatches on view id. An id with no case throws IllegalArgumentException, so any new view
    // given this listener needs its own case.
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.frg_quick_file_chart_btn_adep_clean:
          mPresenter.onActionClickAdepClean();
          break;

        case R.id.frg_quick_file_chart_btn_ades_clean:
          mPresenter.onActionClickAdesClean();
          break;

        case R.id.frg_quick_file_chart_btn_reverse:
          mPresenter.onActionClickReverseAdepAdes();
          break;

        case R.id.frg_quick_file_chart_btn_adep_home:
          mPresenter.onActionClickAdepHome();
          break;

        case R.id.frg_quick_file_chart_btn_adep_loc:
          mPresenter.onActionClickAdepLoc();
          break;

        case R.id.frg_quick_file_chart_btn_ades_home:
          mPresenter.onActionClickAdesHome();
          break;

        case R.id.frg_quick_file_chart_btn_ades_loc:
          mPresenter.onActionClickAdesLoc();
          break;

        case R.id.frg_quick_file_chart_btn_autoroute:
          // The autoroute button starts loading routes, while the routes button asks for the
          // routes already loaded.
          autorouterPresenter.onActionStartLoading();
          break;

        case R.id.frg_quick_file_chart_btn_qf_routes:
          autorouterPresenter.onActionClickRoutes();
          break;

        case R.id.frg_quick_file_chart_btn_advanced_edit:
          mPresenter.onActionClickAdvancedEdit();
          break;

        case R.id.frg_quick_file_chart_btn_switch_vre_mode:
          mVrePresenter.switchVreMode(mEtRoute.getText().toString());
          break;

        case R.id.frg_quick_file_chart_btn_switch_vre_add:
          mVrePresenter.clickOnVREAddItem();
          break;

        case R.id.frg_quick_file_chart_btn_validate:
          // Applies the current route text before asking for validation; swapping these two calls
          // would request validation before the field's text is applied.
          mPresenter.onActionApplyRoute(mEtRoute.getText().toString());
          mPresenter.onActionClickValidate();
          break;

        case R.id.frg_quick_file_chart_et_adep:

          // The clicked view's tag carries the chosen Airport.
          Airport adep = (Airport) v.getTag();
          mPresenter.onActionSearchItemClickAdep(adep);
          break;

        case R.id.frg_quick_file_chart_et_ades:

          Airport ades = (Airport) v.getTag();
          mPresenter.onActionSearchItemClickAdes(ades);
          break;

        default:
          throw new IllegalArgumentException("exception view.getId(): " + v.getId());

      }
    }
  };

  public final View.OnClickListener mOnSearchAdepItemClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Suggestion rows carry their Airport in the view tag, and the cast fails if a row's tag
      // holds anything else.
      Airport airport = (Airport) v.getTag();
      mPresenter.onActionSearchItemClickAdep(airport);
    }
  };

  public final View.OnClickListener mOnSearchAdesItemClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Airport airport = (Airport) v.getTag();
      mPresenter.onActionSearchItemClickAdes(airport);
    }
  };

  public final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
    // Touching a search field reopens its suggestion popup when suggestions exist. Returning false
    // lets the field handle the touch normally, so focus and cursor placement still work.
    @Override public boolean onTouch(View v, MotionEvent event) {
      switch (v.getId()) {
        case R.id.frg_quick_file_chart_et_adep:
          if (mAdepSearchAdapter.getCount() > 0) {
            mSearchViewAdep.showPopup();
          }
          break;

        case R.id.frg_quick_file_chart_et_ades:

          if (mAdesSearchAdapter.getCount() > 0) {
            mSearchViewAdes.showPopup();
          }
          break;
      }

      return false;
    }
  };

  public final View.OnFocusChangeListener mOnFocusChangeListener =
      new View.OnFocusChangeListener() {
        // Runs when a search field gains or loses focus. Leaving it while its longitude is empty
        // resolves the text: exactly one suggestion is picked automatically, some cases clear the
        // field, and otherwise the text stays. Gaining focus, or leaving with a longitude filled,
        // only clears the suggestions.
        @Override public void onFocusChange(View view, boolean hasFocus) {
          switch (view.getId()) {
            case R.id.frg_quick_file_chart_et_adep:
              if (!hasFocus && TextUtils.isEmpty(mEtAdepLon.getText())) {

                if (mAdepSearchAdapter.getCount() == 1) {
                  mPresenter.onActionSearchItemClickAdep((Airport) mAdepSearchAdapter.getItem(0));
                } else if (mAdepSearchAdapter.getCount() > 1
                    || mAdepSearchAdapter.getCount() == 0 && mSearchViewAdep.getText()
                    .toString()
                    .length() <= 4) {
                  // Reached when count > 1, or when count == 0 and the text is at most four
                  // characters, because && binds tighter than ||. For example, an unmatched "ABC"
                  // is cleared together with its coordinates, while an unmatched "ABCDE" stays.
                  mAdepSearchAdapter.clear();
                  mSearchViewAdep.setText("");

                  mEtAdepLat.setText("");
                  mEtAdepLon.setText("");
                }
              } else {
                // Also taken when the field gains focus.
                mAdepSearchAdapter.clear();
              }
              break;

            case R.id.frg_quick_file_chart_et_ades:
              if (!hasFocus && TextUtils.isEmpty(mEtAdesLon.getText())) {
                // Same rules as the adep case, applied to the ades fields and adapter.
                if (mAdesSearchAdapter.getCount() == 1) {
                  mPresenter.onActionSearchItemClickAdes((Airport) mAdesSearchAdapter.getItem(0));
                } else if (mAdesSearchAdapter.getCount() > 1
                    || mAdesSearchAdapter.getCount() == 0 && mSearchViewAdes.getText()
                    .toString()
                    .length() <= 4) {
                  mAdesSearchAdapter.clear();
                  mSearchViewAdes.setText("");

                  mEtAdesLat.setText("");
                  mEtAdesLon.setText("");
                }
              } else {
                mAdesSearchAdapter.clear();
              }
              break;
          }
        }
      };

  public final RRSearchView.OnSearchChangeListener mSearchAdepListener =
      new RRSearchView.OnSearchChangeListener() {
        @Override public void onSearchChange(String text) {
          // Every text change in the adep search field asks the presenter to search for that text.
          mPresenter.onActionSearchAdep(text);
        }
      };

  public final RRSearchView.OnSearchChangeListener mSearchAdesListener =
      new RRSearchView.OnSearchChangeListener() {
        @Override public void onSearchChange(String text) {
          mPresenter.onActionSearchAdes(text);
        }
      };

  private void updateSearchAdapter(AirportSearchAdapter searchAdapter, RRSearchView searchView,
      ArrayList<AirportSearch> items, String forText, Location location) {
    // Drops results for a query that no longer matches the field, so a late search cannot
    // overwrite suggestions for newer text.
    if (!TextUtils.equals(forText, searchView.getText().toString())) {
      return;
    }

    // A single result whose display name equals the field text, but whose plain name does not,
    // means the field already shows that airport's display name. The list is cleared rather than
    // offering that airport again. Otherwise the adapter reloads with the items, the query and the
    // location.
    if (items.size() == 1
        && TextUtils.equals(AirportsUtils.createAirportDisplayName(items.get(0)), forText)
        && !TextUtils.equals(items.get(0).getName(), forText)) {
      searchAdapter.clear();
    } else {
      searchAdapter.resetList(items, forText, location);
    }
  }

  @Override public void updateAdepSearchAdapter(ArrayList<AirportSearch> items, String forText,
      Location location) {
    // Both entry points share updateSearchAdapter, each passing its own adapter and search view.
    updateSearchAdapter(mAdepSearchAdapter, mSearchViewAdep, items, forText, location);
  }

  @Override public void updateAdesSearchAdapter(ArrayList<AirportSearch> items, String forText,
      Location location) {
    updateSearchAdapter(mAdesSearchAdapter, mSearchViewAdes, items, forText, location);
  }

  @Override public void showHideAdepPopup(boolean visible) {
    // Lets the presenter open or close the adep suggestion popup directly.
    if (visible) {
      mSearchViewAdep.showPopup();
    } else {
      mSearchViewAdep.dismissPopup();
    }
  }

  @Override public void showHideAdesPopup(boolean visible) {
    if (visible) {
      mSearchViewAdes.showPopup();
    } else {
      mSearchViewAdes.dismissPopup();
    }
  }

  public final TextView.OnEditorActionListener mOnEditorActionListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
          // Done applies the route; returning false still lets the default Done handling run,
          // which closes the keyboard.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            mPresenter.onActionApplyRoute(mEtRoute.getText().toString());
          }
          return false;
        }
      };

  public final InputFilter mFilterLetterOrDigitOrAp = new InputFilter() {
    @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
        int dstart, int dend) {
      // Copies characters of the inserted text while they are letters, digits, whitespace,
      // apostrophe, double quote or slash. At the first other character it returns the copied
      // prefix, dropping that character and everything after it. Returning null keeps the
      // insertion unchanged. Example: pasting "AB-CD" inserts "AB", and typing "-" alone inserts
      // nothing.
      String keepOnlyDigits = "";
      for (int i = start; i < end; i++) {
        if (Character.isLetterOrDigit(source.charAt(i)) || Character.isWhitespace(
            source.charAt(i)) || source.charAt(i) == '\''
            || source.charAt(i) == '"' || source.charAt(i) == '/') {
          keepOnlyDigits += source.charAt(i);
        } else {
          return keepOnlyDigits;
        }
      }
      return null;
    }
  };
  public final TextWatcher mRouteTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // not needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // not needed
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Any edit returns the route to white, undoing setRouteTextError.
      mEtRoute.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.rr_white));
    }
  };

  /**
   * Receives validation results for one lat/lon pair and colors or refocuses its views
   * accordingly.
   */
  public static class CoordinateHandler implements ResultListener {
    public final TextView mLatView;
    public final TextView mLonView;
    public final View mFocusOnSuccessView;

    public CoordinateHandler(TextView tvLat, TextView tvLon, View focusOnSuccessView) {
      mLatView = tvLat;
      mLonView = tvLon;
      mFocusOnSuccessView = focusOnSuccessView;
    }

    /**
     * A valid pair moves focus off the longitude field onto the success view, which is the route
     * field in this fragment, and posts an event to hide the keyboard.
     */
    @Override public void onValidCoordinate() {
      mLonView.clearFocus();
      mFocusOnSuccessView.requestFocus();
      EventBus.getDefault().post(new EventHideKeyboard());
    }

    @Override public void onInValidLat() {
      // An empty latitude is left in its current color, so a cleared field is not flagged.
      if (!TextUtils.isEmpty(mLatView.getText())) {
        mLatView.setTextColor(
            ContextCompat.getColor(mLatView.getContext(), R.color.color_error_text));
      }
    }

    @Override public void onValidLat() {
      mLatView.setTextColor(ContextCompat.getColor(mLatView.getContext(), R.color.white));
    }

    @Override public void onInValidLon() {
      // An empty longitude is likewise left in its current color.
      if (!TextUtils.isEmpty(mLonView.getText())) {
        mLonView.setTextColor(
            ContextCompat.getColor(mLatView.getContext(), R.color.color_error_text));
      }
    }

    @Override public void onValidLon() {
      mLonView.setTextColor(ContextCompat.getColor(mLatView.getContext(), R.color.white));
    }
  }

  /**
   * Sets its field back to white after every edit, clearing the error colors applied by
   * CoordinateHandler.
   */
  public static class TextChangeWatcher implements TextWatcher {
    public final TextView mTextView;

    public TextChangeWatcher(TextView textView) {
      mTextView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

      mTextView.setTextColor(ContextCompat.getColor(mTextView.getContext(), R.color.white));
    }
  }
}
