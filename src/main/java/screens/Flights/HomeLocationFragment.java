/*
 * Lets the user choose and save a home location by tapping the globe, tapping a map marker, or
 * picking an airport from a search list. Every selection path ends in updateTextFields, which
 * writes the shared fields mTitle, mICAO, mLatitude and mLongitude and shows the coordinates as
 * DMS text. Typing two or more characters queues a SearchAirportsJob, and its result comes back as
 * an EventBus event that fills the popup list. onCreate must run before onCreateView, because it
 * builds mAdapter and reads the arguments that decide where the first marker goes. Saving checks
 * the edited text, turns it into decimal degrees, stores it as a ZZZZ_EX under the home-location
 * preference and then goes back.
 */
package screens.Flights;

import lorrevio.App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import apinew.JobManagerRR;

import com.DradeNor.AirportSearchAdapter;
import com.DradeNor.AirportsUtils;
import com.DradeNor.OnBackPressListener;
import com.DradeNor.R;
import com.DradeNor.SearchAirportsJob;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportSearch;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.map.features.GlobeFragment;
import com.DradeNor.map.features.SimpleGlobeClickListener;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;
import com.DradeNor.view.RRSearchView;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import screens.BaseRRFragment;
import screens.charts.ChartsSpinner;
import screens.charts.CoordinatesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;
import utils.Utils;

public class HomeLocationFragment extends BaseRRFragment implements View.OnClickListener, OnBackPressListener {

    /**
     * Title used when the arguments give no title or an empty one.
     */
    public static final String DEF_VALUE = "NFO";
    public static final String KEY_DOUBLE_HOME_LATITUDE = "latitude";
    public static final String KEY_DOUBLE_HOME_LONGITUDE = "longitude";
    public static final String KEY_STRING_HOME_TITLE = "title";
    public static final String KEY_STRING_HOME_ICAO = "icao";
    public static final String TAG = HomeLocationFragment.class.getSimpleName();
    /**
     * Only the presence of this argument key matters; its value is never read.
     */
    public static final String KEY_NEED_RETURN_TO_PREFERENCE_SCREEN = "KEY_NEED_RETURN_TO_PREFERENCE_SCREEN";
    public EditText mLatText, mLonText;
    public String mTitle, mICAO;
    /**
     * Decimal degrees; both stay 0 when the arguments omit them.
     */
    public double mLatitude = 0, mLongitude = 0;
    public RRSearchView mZZZZ;
    /**
     * Id of the last queued search job; the next keystroke checks its status before it starts
     * another search.
     */
    public String mSearchJobId = "";
    public AirportSearchAdapter mAdapter;
    public GlobeFragment mGlobeFragment;
    public boolean mNeedReturnToPreferenceScreen;

    /**
     * Subscribed to the globe in onStart and removed in onStop, so taps update the fragment only
     * while it is started.
     */
    public final SimpleGlobeClickListener mSimpleGlobeClickListener = new SimpleGlobeClickListener() {
        @Override
        public void onGlobeShortClick(@Nullable Location location) {
            if (location != null) {
                updateMarker(location);
                // A bare globe point has no airport, so the literal "ZZZZ" is used for both the
                // title and the ICAO.
                updateTextFields("ZZZZ", "ZZZZ", location, false);
            }
        }

        @Override
        public void onMarkerShortClick(@Nullable MapObjectInfo mapObjectInfo) {
            if (mapObjectInfo == null) {
                return;
            }
            MapObjectType mapObjectType = mapObjectInfo.getType();
            if (mapObjectType == MapObjectType.AIRPORT) {
                Airport airport = Db.getAirports().getAirportByUrn(mapObjectInfo.getUrn());
                // When the airport has no ICAO, the title falls back to "ZZZZ", but mICAO still
                // receives the airport's own, possibly empty, ICAO.
                String icao = "ZZZZ";
                if (!TextUtils.isEmpty(airport.getIcao())) {
                    icao = airport.getIcao();
                }
                updateMarker(airport, icao);
                updateTextFields(icao, airport.getIcao(), airport.getLocation(), false);
            } else {
                Location location = mapObjectInfo.getLocation();
                updateMarker(location);
                updateTextFields("ZZZZ", "ZZZZ", location, false);
            }
        }
    };

    private void updateMarker(@NonNull Location location) {
        mGlobeFragment.actionDrawHomeAirport(CoordinateRoutePartCreator.Companion.createCoordinate(location));
        mGlobeFragment.animateToPosition(location);
    }

    private void updateMarker(Airport airport, String text) {
        mGlobeFragment.actionDrawHomeAirport(AirportRoutePartCreator.Companion.toAirportPart(airport));
        mGlobeFragment.animateToPosition(airport.getLocation());
    }

    /**
     * Used only for the first marker when no airport matches mICAO; it passes an extra 1.1
     * argument to animateToPosition, unlike updateMarker.
     */
    private void updateNFOMarker(Location location) {
        mGlobeFragment.actionDrawHomeAirport(CoordinateRoutePartCreator.Companion.createCoordinate(location));
        mGlobeFragment.animateToPosition(location, 1.1);
    }

    private void updateTextFields(String title, String icao, Location location, boolean notifyListener) {
        // A null location leaves every field unchanged, including the title and ICAO.
        if (location == null) {
            return;
        }
        mTitle = title;
        mICAO = icao;
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mLatText.setText(CoordinatesUtils.latCoordinateToDMS(mLatitude));
        mLonText.setText(CoordinatesUtils.lonCoordinateToDMS(mLongitude));
        // Every caller passes false for notifyListener.
        mZZZZ.setText(mTitle, notifyListener);
        mZZZZ.dismissPopup();
    }

    public final RRSearchView.OnSearchChangeListener mOnSearchChangeListener = new RRSearchView.OnSearchChangeListener() {
        @Override
        public void onSearchChange(final String search) {
            // Queries shorter than two characters, for example "E", clear the list and close the
            // popup, while "EG" starts a search.
            if (search.length() >= 2) {
                final JobManagerRR.JobStatusListener listener = new JobManagerRR.JobStatusListener() {
                    @Override
                    public void onJobStatus(JobStatus jobStatus) {
                        // No job is known under the stored id, so the new search is queued at
                        // once.
                        if (jobStatus == JobStatus.UNKNOWN) {
                            addSearchJob(search);
                        } else {
                            // Every job tagged SearchAirportsJob.TAG is cancelled, and the new
                            // search is added only in the callback, after the cancellation has
                            // finished.
                            App.getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                                @Override
                                public void onCancelled(CancelResult cancelResult) {
                                    addSearchJob(search);
                                }
                            }, TagConstraint.ANY, SearchAirportsJob.TAG);
                            LogUtils.LOGD(TAG, "Search job canceled");
                        }
                    }
                };
                // The status comes back asynchronously, so the search is queued or replaced inside
                // the listener.
                App.getJobManager().getJobStatus(mSearchJobId, listener);
            } else {
                mAdapter.resetList(new ArrayList<AirportSearch>(), search, mGlobeFragment.getCurrentLocation());
                mZZZZ.dismissPopup();
            }
        }
    };

    private void addSearchJob(String search) {
        Job searchJob = new SearchAirportsJob(search, mGlobeFragment.getCurrentLocation());
        // The id is stored before the job is queued, so a quick next keystroke can query this job.
        mSearchJobId = searchJob.getId();
        App.getJobManager().addJobInBackground(searchJob);
    }

    public final View.OnClickListener mOnSearchItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            // Each list row's tag must hold an Airport; the cast fails otherwise.
            final Airport airportSearch = (Airport) v.getTag();
            String icao = "ZZZZ";
            if (!TextUtils.isEmpty(airportSearch.getIcao())) {
                icao = airportSearch.getIcao();
            }
            updateMarker(airportSearch, icao);
            updateTextFields(icao, airportSearch.getIcao(), airportSearch.getLocation(), false);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the toolbar menu that holds the save and charts actions.
        setHasOptionsMenu(true);
        hideKeyboard();
        // Built here because onCreateView passes it to the search view.
        mAdapter = new AirportSearchAdapter(getContext(), mOnSearchItemClickListener);
        Bundle bundle = getArguments();
        // Without arguments, the coordinates stay 0,0 and mTitle and mICAO stay null.
        if (bundle == null) {
            return;
        }
        mLatitude = bundle.getDouble(KEY_DOUBLE_HOME_LATITUDE);
        mLongitude = bundle.getDouble(KEY_DOUBLE_HOME_LONGITUDE);
        mTitle = bundle.getString(KEY_STRING_HOME_TITLE, "");
        mICAO = bundle.getString(KEY_STRING_HOME_ICAO, "");
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = DEF_VALUE;
        }
        // e.g. arguments that contain this key with any value make onBackPress open the settings
        // screen.
        mNeedReturnToPreferenceScreen = bundle.containsKey(KEY_NEED_RETURN_TO_PREFERENCE_SCREEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.act_location, container, false);

        mLatText = view.findViewById(R.id.act_location_lat);
        mLonText = (EditText) view.findViewById(R.id.act_location_lon);

        mZZZZ = view.findViewById(R.id.act_location_zzzz);
        // Forces typed search text to upper case.
        mZZZZ.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mZZZZ.clearFocus();
        mZZZZ.init(mOnSearchChangeListener, mAdapter);

        view.findViewById(R.id.act_location_zzzz_clean).setOnClickListener(this);
        // The globe is found by id through the fragment manager, and later methods use
        // mGlobeFragment without a null check.
        mGlobeFragment = (GlobeFragment) getFragmentManager().findFragmentById(R.id.act_main_frg_globe);

        // Clears the direct-to line, the track and the route, so only the home marker is drawn on
        // the globe.
        mGlobeFragment.actionClearDirectTo();
        mGlobeFragment.actionClearTrack();
        mGlobeFragment.actionClearRoute();

        // A known ICAO places the marker at the airport's stored location; otherwise the argument
        // coordinates are used.
        Airport currentAirport = Db.getAirports().getAirportByICAO(mICAO);
        if (currentAirport != null) {
            updateMarker(currentAirport, mICAO);
            updateTextFields(mTitle, mICAO, currentAirport.getLocation(), false);
        } else {
            Location currentLocation = new Location("");
            currentLocation.setLatitude(mLatitude);
            currentLocation.setLongitude(mLongitude);
            updateNFOMarker(currentLocation);
            updateTextFields(mTitle, mICAO, currentLocation, false);
        }

        return view;
    }


    private void hideKeyboard() {
        final Activity activity = getActivity();
        // The keyboard is hidden through the focused view's window token, so with nothing focused
        // there is nothing to hide.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void showKeyboard() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.showSoftInput(mZZZZ, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop, so search results are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
        mGlobeFragment.subscribeGlobeClickListener(mSimpleGlobeClickListener);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Cancels pending searches and removes the home and ownship markers, so the globe holds no
        // state from this screen once the fragment stops.
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
        mAdapter.clear();
        mGlobeFragment.actionClearHomeAirport();
        mGlobeFragment.actionClearOwnship();
        mGlobeFragment.unsubscribeGlobeClickListener();
        super.onStop();
    }

    @Subscribe
    public void onEvent(final SearchAirportsJob.SearchResultEvent result) {
        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AirportSearch> results = result.getResults();

                // A single result whose display name equals the search text is the airport already
                // chosen, so the list is cleared and no popup appears.
                if (results.size() == 1 && TextUtils.equals(AirportsUtils.createAirportDisplayName(results.get(0)), mZZZZ.getText())) {
                    mAdapter.clear();
                } else {
                    mAdapter.resetList(results, mZZZZ.getText().toString(), mGlobeFragment.getCurrentLocation());
                }

                if (mAdapter.getCount() > 0) {
                    mZZZZ.showPopup();
                } else {
                    mZZZZ.dismissPopup();
                }
            }
        });
    }

    private void showSnackbar(String text) {
        Snackbar.make(getView().getRootView(), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Handles the clear button: it empties the text fields and list and removes the marker, but
     * leaves mLatitude, mLongitude, mTitle and mICAO as they were.
     */
    @Override
    public void onClick(View v) {
        mZZZZ.setText(null);
        mAdapter.clear();
        mLatText.setText(null);
        mLonText.setText(null);
        showKeyboard();
        mGlobeFragment.actionClearHomeAirport();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtils.LOGD(TAG, "onCreateOptionsMenu");
        // Clears the menu first, so only the location_chart items are shown.
        menu.clear();
        inflater.inflate(R.menu.location_chart, menu);
        // Hides the spinner and the file, tracking and drawing buttons, and shows the home-base
        // title in the shared toolbar.
        Toolbar toolbar = getActivity().findViewById(R.id.act_main_toolbar);
        ChartsSpinner spinner = toolbar.findViewById(R.id.planets_spinner);
        spinner.setVisibility(View.GONE);
        TextView titleText = toolbar.findViewById(R.id.bar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.lbl_home_base);
        ImageButton fileDropdown = toolbar.findViewById(R.id.quickFile);
        fileDropdown.setVisibility(View.INVISIBLE);
        ImageButton tracking = toolbar.findViewById(R.id.trackingButton);
        tracking.setVisibility(View.INVISIBLE);

        ImageButton drawing = toolbar.findViewById(R.id.drawingOpenButton);
        drawing.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case (R.id.save_action):
                // Reset before validation, so after any failed check both values are 0 even though
                // the text fields keep their input.
                mLatitude = 0;
                mLongitude = 0;

                mTitle = mZZZZ.getText().toString();

                // Each failed check shows a snackbar and returns true, so the screen stays open.
                if (TextUtils.isEmpty(mTitle)) {
                    showSnackbar("Location name is empty");
                    return true;
                }

                String latitude = mLatText.getText().toString();
                String longitude = mLonText.getText().toString();

                // Latitude text must be exactly 7 characters long and must pass isValidLoc with
                // true; longitude must be 7 or 8 characters and must pass isValidLoc with false.
                if (!(latitude.length() == 7 && Utils.isValidLoc(latitude, true))) {
                    showSnackbar("Wrong latitude value");
                    return true;
                }

                if (!((longitude.length() == 8 || longitude.length() == 7) && Utils.isValidLoc(longitude, false))) {
                    showSnackbar("Wrong longitude value");
                    return true;
                }

                LogUtils.LOGD("zip", "checkLocation: " + Utils.DMSToDecimal(latitude) + " " + Utils.DMSToDecimal(longitude) +
                        " " + Utils.checkLocation(Utils.DMSToDecimal(latitude), Utils.DMSToDecimal(longitude)));
                // After the format checks, the converted decimal pair must also pass
                // checkLocation.
                if (!Utils.checkLocation(Utils.DMSToDecimal(latitude), Utils.DMSToDecimal(longitude))) {
                    showSnackbar("Latitude or/and Longitude has incorrect value");
                    return true;
                }

                LogUtils.LOGD("zip", "Success!");

                mLatitude = Utils.DMSToDecimal(latitude);
                mLongitude = Utils.DMSToDecimal(longitude);
                Location location = new Location("");
                location.setLatitude(mLatitude);
                location.setLongitude(mLongitude);

                // The ICAO saved is whatever mICAO last held from the arguments or a selection;
                // typing in the search box does not change it.
                ZZZZ_EX namedLocation = new ZZZZ_EX(mTitle, location, mICAO);
                Utils.saveHomeLocation(namedLocation, SharedPreferencesManager.getInstance(getContext()).getPreference(SharedPreferenceConstants.HOME_LOCATION_PREFERENCE_ID));

                if (getActivity() != null) {
                    // Leaves the screen the same way a back press does once the location is
                    // stored.
                    getActivity().onBackPressed();
                }

                return true;
            case R.id.charts_action:
                Intent intent = new Intent(getContext(), MapsListActivity.class);
                // Opens the charts list with the only-purchased flag set to true.
                intent.putExtra("BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED", true);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onBackPress() {
        // Opens settings only when the return flag was given and the host is a MainActivity; it
        // returns true in every case.
        if (mNeedReturnToPreferenceScreen && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).actionOpenSettings();
        }
        return true;
    }

    @Override
    public void onPause() {
        // Pending searches are cancelled here as well as in onStop.
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
        super.onPause();
    }
}
