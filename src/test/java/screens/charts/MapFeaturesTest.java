/*
 * Drives the map screen inside a started main activity with native graphics, and finds globe
 * objects by walking the globe controller's component list. Markers are matched by the name in
 * their MapObjectInfo, layers by the class of a component's info, and highlighted markers by their
 * draw priority. Location fixes come through the shadowed LocationManager once both permissions
 * are granted and GPS is enabled. Plans and tracks are created on the test server or written to
 * the local database before the map opens. Every wait polls through MainScreen.await instead of
 * expecting a state at once.
 */
package screens.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.activity.quickfile.root.insert.after.InsertAfterWaypointDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.after.page.AirportPickPointFragment;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.SearchResult;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.wg.layers.view.WGDirectToWideVectorInfo;
import com.DradeNor.globe.wg.layers.view.WGLiveTrackMarkerInfo;
import com.DradeNor.globe.wg.layers.view.WGTrackMarkerInfo;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.mousebird.maply.BaseInfo;
import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.Point3d;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.SelectedObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import lorrevio.App;
import screens.Flights.HomeLocationFragment;
import screens.Flights.ZZZZ_EX;
import utils.Utils;
import utils.track.AddPointJob;

/** Own position, search, flown and live tracks, and the home airport on the map screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFeaturesTest {

    /** GPS on and allowed. */
    private static LocationManager gps() {
        // Both location permissions are granted so the app's location requests succeed without a
        // prompt.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /**
     * Builds a GPS fix with 5 m accuracy and the current wall-clock time. Speed is in m/s,
     * altitude in metres and bearing in degrees, as Location defines them.
     */
    private static Location fix(double lat, double lon, float speed, double altitude, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAltitude(altitude);
        l.setBearing(bearing);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Scans every component's objects for a screen marker whose user object is a MapObjectInfo
     * with that name. It returns the first match, or null while none is on the globe, which lets
     * callers poll for it.
     */
    private static ScreenMarker marker(GlobeController control, String name) {
        for (ComponentObject comp : control.components)
            for (Object o : comp.objects)
                if (o instanceof ScreenMarker && ((ScreenMarker) o).userObject instanceof MapObjectInfo
                        && name.equals(((MapObjectInfo) ((ScreenMarker) o).userObject).getName())) return (ScreenMarker) o;
        return null;
    }

    /**
     * True when any component on the globe was added with an info of that class, however many
     * objects it holds.
     */
    private static boolean has(GlobeController control, Class<?> info) {
        return control.components.stream().anyMatch(c -> info.isInstance(c.info));
    }

    /** A finger tap on the globe view at the marker. */
    private static void tap(GlobeController control, ScreenMarker m) {
        // The marker's geographic position is projected to screen pixels and then moved by the
        // marker's offset. The y offset is subtracted because screen y runs downwards.
        Point2d p = control.screenPointFromGeo(m.loc);
        float x = (float) (p.getX() + m.offset.getX()), y = (float) (p.getY() - m.offset.getY());
        long t = SystemClock.uptimeMillis();
        View view = control.getContentView();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the view gets a short tap,
        // not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void ownPositionInfoAndDirectTo() throws Exception {
        LocationManager lm = gps();
        MainActivity main = MainScreen.start();
        // The plan is created on the server and fetched by the refresh menu action. Its database
        // row is polled for because the refresh finishes asynchronously.
        String id = MainScreen.account.createPlan();
        shadowOf(main).clickMenuItem(R.id.menu_action_refresh);
        PlanData[] plan = new PlanData[1];
        assertTrue(MainScreen.await(() -> (plan[0] = Db.getFlightPlanSQL().getFlightPlan(id, MainScreen.account.email)) != null));
        // Opening the charts with the plan's key puts its route, with the EGLL marker, on the
        // globe.
        main.actionOpenCharts(plan[0].getPk());
        MapsFragment maps = MapsTest.maps(main);
        GlobeController control = maps.mGlobeFragment.globeControl;
        assertTrue(MainScreen.await(() -> marker(control, "EGLL") != null));

        Location egll = Db.getAirports().getAirportByICAO("EGLL").getLocation();
        // The fix lies one degree of latitude south of EGLL, which is 60 NM. It moves at 60 m/s
        // (116.6 kt, shown as 116 kt), at 1000 m (3280.8 ft, shown as 3280 ft), on a bearing of 90
        // degrees.
        shadowOf(lm).simulateLocation(fix(egll.getLatitude() - 1, egll.getLongitude(), 60f, 1000, 90f));
        assertTrue(MainScreen.await(() -> "116 kt".equals(maps.mTvInfoSpeed.getText().toString())));
        assertEquals("3280 ft", maps.mTvInfoAltitude.getText().toString());
        assertEquals("090°", maps.mTvInfoTrack.getText().toString());

        View focus = maps.getView().findViewById(R.id.view_map_settings_overlay_location);
        focus.performClick(); // follows the own position north up, then track up, then stops
        assertTrue(control.getKeepNorthUp());
        // After the first click the camera must sit over the own position, not over EGLL.
        Location own = new Location("");
        own.setLatitude(egll.getLatitude() - 1);
        own.setLongitude(egll.getLongitude());
        assertTrue(cameraAt(control, own));
        focus.performClick();
        assertFalse(control.getKeepNorthUp());
        focus.performClick();
        assertTrue(control.getKeepNorthUp());

        control.getGlobeView().setHeight(0.01); // zoomed in, so EGLL and EGKK lie apart
        tap(control, marker(control, "EGLL"));
        assertTrue(MainScreen.await(() -> maps.mViewDialogWaypoint != null && maps.mViewDialogWaypoint.getParent() != null));
        // Choosing direct-to in the waypoint dialog adds the direct-to vector layer and fills the
        // info panel.
        maps.mViewDialogWaypoint.findViewById(R.id.dialog_iv_direct_to).performClick();
        assertTrue(MainScreen.await(() -> maps.mllDirectToInfoPanel.getVisibility() == View.VISIBLE));
        assertTrue(has(control, WGDirectToWideVectorInfo.class));
        assertEquals("EGLL", maps.mTvDirectToInfoWaypoint.getText().toString());
        // EGLL lies due north of the fix, so the bearing is 000 and the distance is one degree of
        // latitude. 60 NM at 116.6 kt takes about 0.515 h, or 31 minutes.
        assertEquals("60 NM", maps.mTvDirectToInfoDistance.getText().toString());
        assertEquals("000°", maps.mTvDirectToInfoBearing.getText().toString());
        assertEquals("00:31", maps.mTvDirectToInfoTime.getText().toString()); // 60 NM at 116 kt

        View clear = maps.getView().findViewById(R.id.view_map_settings_overlay_clear_direct_to);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing hides the panel and removes the vector layer again.
        clear.performClick();
        assertTrue(MainScreen.await(() -> maps.mllDirectToInfoPanel.getVisibility() == View.GONE));
        assertFalse(has(control, WGDirectToWideVectorInfo.class));
    }

    /** Markers on the globe drawn with the info's draw priority, by name. */
    private static List<String> drawn(GlobeController control, int priority) {
        // Collects names only from components whose info is a BaseInfo with exactly this draw
        // priority; a marker of the same name at another priority is not counted.
        List<String> names = new ArrayList<>();
        for (ComponentObject comp : control.components)
            if (comp.info instanceof BaseInfo && ((BaseInfo) comp.info).getDrawPriority() == priority)
                for (Object o : comp.objects)
                    if (o instanceof ScreenMarker) names.add(((MapObjectInfo) ((ScreenMarker) o).userObject).getName());
        return names;
    }

    private static boolean cameraAt(GlobeController control, Location at) {
        // The globe view's location holds longitude in x and latitude in y, in radians. Both are
        // converted to degrees and compared within 1e-4 degrees.
        Point3d camera = control.getGlobeView().getLoc();
        return Math.abs(Math.toDegrees(camera.getY()) - at.getLatitude()) < 1e-4 && Math.abs(Math.toDegrees(camera.getX()) - at.getLongitude()) < 1e-4;
    }

    @Test
    public void searchedPointIsFocusedAndHighlighted() throws Exception {
        LocationManager lm = gps();
        MainActivity main = MainScreen.start();
        main.actionOpenCharts();
        MapsFragment maps = MapsTest.maps(main);
        GlobeController control = maps.mGlobeFragment.globeControl;
        Location egll = Db.getAirports().getAirportByICAO("EGLL").getLocation();
        shadowOf(lm).simulateLocation(fix(egll.getLatitude(), egll.getLongitude(), 0f, 80, 0f)); // the search looks around the own position
        // The search works from the position held in the app's shared model, so it must be set
        // before the search opens.
        assertTrue(MainScreen.await(() -> QuickFileModel.getInstance().getCurrentGoogleLocation() != null));

        maps.getView().findViewById(R.id.view_map_settings_overlay_search).performClick();
        InsertAfterWaypointDialogFragment[] dlg = new InsertAfterWaypointDialogFragment[1];
        // The search dialog is looked up by tag among the map fragment's children, and the wait
        // continues until its Dialog exists, because its views are reached through it.
        assertTrue(MainScreen.await(() -> (dlg[0] = (InsertAfterWaypointDialogFragment) maps.getChildFragmentManager()
                .findFragmentByTag(InsertAfterWaypointDialogFragment.TAG)) != null && dlg[0].getDialog() != null));
        ((EditText) dlg[0].getDialog().findViewById(R.id.frg_dlg_insert_edit_search)).setText("EGLL");
        AirportPickPointFragment[] page = new AirportPickPointFragment[1];
        // The airport results page lies two fragment levels below the dialog, so the children of
        // each child fragment are flattened. The wait lasts until that page's adapter holds a
        // result for the typed text.
        assertTrue(MainScreen.await(() -> (page[0] = (AirportPickPointFragment) dlg[0].getChildFragmentManager().getFragments().stream().flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof AirportPickPointFragment).findFirst().orElse(null)) != null && page[0].mAdapter.getItemCount() > 0));
        RecyclerView list = page[0].getView().findViewById(R.id.frg_pick_point_page_recycler_view);
        assertTrue(MainScreen.await(() -> list.findViewHolderForAdapterPosition(0) != null));
        // Tapping the first result opens the airport's waypoint dialog and moves the camera onto
        // it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(MainScreen.await(() -> maps.mViewDialogWaypoint != null && maps.mViewDialogWaypoint.getParent() != null));
        assertTrue(cameraAt(control, egll));
        assertTrue(((TextView) maps.mViewDialogWaypoint.findViewById(R.id.name)).getText().toString().contains("Heathrow"));

        // a long press on the globe lists what lies there; the chosen airport is marked and focused
        control.animatePositionGeo(0, 0, 1.0, 0); // the globe moved away
        // The long press goes straight to the gesture delegate, bypassing touch events. It carries
        // EGLL's longitude and latitude, an empty selected-object array and a fixed screen point.
        control.gestureDelegate.userDidLongPress(control, new SelectedObject[0], Point2d.FromDegrees(egll.getLongitude(), egll.getLatitude()), new Point2d(512, 512));
        assertTrue(MainScreen.await(() -> maps.mSearchResultsDialog != null && maps.mSearchResultsDialog.isShowing()));
        ListView results = (ListView) ((ViewGroup) maps.mSearchResultsDialog.findViewById(android.R.id.content)).getChildAt(0);
        // Picks the last airport row whose name contains EGLL.
        int at = -1;
        for (int i = 0; i < maps.mSearchListAdapter.getCount(); i++)
            if (maps.mSearchListAdapter.getItem(i).getType() == SearchResult.Type.AIRPORT && maps.mSearchListAdapter.getItem(i).getName().contains("EGLL")) at = i;
        maps.mSearchListAdapter.getView(at, null, results).performClick();
        // The chosen airport is drawn as a marker at draw priority 106100, and the camera returns
        // to it from the position set above.
        assertTrue(MainScreen.await(() -> drawn(control, 106100).contains("EGLL")));
        assertTrue(cameraAt(control, egll));
    }

    /**
     * Returns the spinner position of the flight with that key and skips rows of view type 0. It
     * gives -1 while the adapter is missing or the flight is not listed yet.
     */
    private static int position(MapsFragment maps, int pk) {
        for (int i = 0; maps.mFlightsSearchAdapter != null && i < maps.mFlightsSearchAdapter.getCount(); i++)
            if (maps.mFlightsSearchAdapter.getItemViewType(i) != 0 && maps.mFlightsSearchAdapter.getItem(i).getPk() == pk) return i;
        return -1;
    }

    private static void select(MapsFragment maps, PlanData plan) throws Exception {
        // The flight list fills in asynchronously, so the position is awaited before it is set on
        // the spinner.
        assertTrue(MainScreen.await(() -> position(maps, plan.getPk()) >= 0));
        maps.mFlightsSpinner.setSelection(position(maps, plan.getPk()));
    }

    private static int markers(GlobeController control, Class<?> info) {
        // Adds up the objects of every component with that info class, so markers spread over
        // several components are all counted.
        return control.components.stream().filter(c -> info.isInstance(c.info)).mapToInt(c -> c.objects.size()).sum();
    }

    @Test
    public void flownServerAndLiveTracksOfTheChosenFlight() throws Exception {
        MainActivity main = MainScreen.start();
        // One plan gets a track flown and stored locally, one gets a track posted to the server,
        // and one is filed for tracking.
        String flown = MainScreen.account.createPlan(), server = MainScreen.account.createPlan(), live = MainScreen.account.createPlan();
        // The three points posted for this plan become the three track markers expected once it is
        // selected.
        MainScreen.account.post("api/flighttrack/addpoint", "{\"planId\":\"" + server + "\",\"source\":\"Android Skyplanner\",\"points\":["
                + "{\"Latitude\":51.47,\"Longitude\":-0.46,\"timeOver\":\"2026-01-01 10:00:00\",\"flightLevel\":0},"
                + "{\"Latitude\":51.3,\"Longitude\":-0.3,\"timeOver\":\"2026-01-01 10:10:00\",\"flightLevel\":25},"
                + "{\"Latitude\":51.15,\"Longitude\":-0.19,\"timeOver\":\"2026-01-01 10:20:00\",\"flightLevel\":0}]}", null);
        MainScreen.account.post("api/plan/message", "{\"id\":\"" + live + "\",\"cmd\":\"FPL\",\"filing_type\":\"track\"}", null);
        shadowOf(main).clickMenuItem(R.id.menu_action_refresh);
        PlanData[] p = new PlanData[3];
        String email = MainScreen.account.email;
        // All three plans must reach the database, and the tracked one must show status active,
        // before local tracks refer to them.
        assertTrue(MainScreen.await(() -> (p[0] = Db.getFlightPlanSQL().getFlightPlan(flown, email)) != null
                && (p[1] = Db.getFlightPlanSQL().getFlightPlan(server, email)) != null
                && (p[2] = Db.getFlightPlanSQL().getFlightPlan(live, email)) != null && "active".equals(p[2].getStatus())));
        long now = System.currentTimeMillis(); // tracks as the tracker stores them: one landed, one still flying
        // The landed track with its two points gives the first plan two markers; the active track
        // starts the third plan with a single point.
        long flownTrack = Db.getTrackingSQL().insertTrack(new Track(0, Integer.parseInt(flown), 1, Track.STATUS.LANDED.getIndex(), now, 0, email,
                p[0].getAircraftId(), Track.OVERLAPPED_WITH_SERVER.NO_OVERLAPPED.getIndex()));
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, flownTrack, 51.47, -0.46, 100, now - 600_000, true, true, false));
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, flownTrack, 51.15, -0.19, 100, now, true, false, true));
        long liveTrack = Db.getTrackingSQL().insertTrack(new Track(0, Integer.parseInt(live), 1, Track.STATUS.ACTIVE.getIndex(), now, 0, email,
                p[2].getAircraftId(), Track.OVERLAPPED_WITH_SERVER.NO_OVERLAPPED.getIndex()));
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, liveTrack, 51.47, -0.46, 100, now, false, true, false));

        main.actionOpenCharts();
        MapsFragment maps = MapsTest.maps(main);
        GlobeController control = maps.mGlobeFragment.globeControl;
        select(maps, p[0]);
        // Selecting each plan in turn swaps the markers shown: two for the landed local track,
        // then three for the server track, then one live marker.
        assertTrue(MainScreen.await(() -> markers(control, WGTrackMarkerInfo.class) == 2));
        select(maps, p[1]);
        assertTrue(MainScreen.await(() -> markers(control, WGTrackMarkerInfo.class) == 3));
        select(maps, p[2]);
        assertTrue(MainScreen.await(() -> markers(control, WGLiveTrackMarkerInfo.class) == 1));
        // A second point is stored for the live track and an AddPointJob for that track is queued
        // in the background. The live marker count is then awaited at two.
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, liveTrack, 51.3, -0.3, 800, now + 20_000, false, false, false));
        App.getJobManager().addJobInBackground(new AddPointJob(liveTrack));
        assertTrue(MainScreen.await(() -> markers(control, WGLiveTrackMarkerInfo.class) == 2));
    }

    @Test
    public void homeAirportChosenFromSettingsIsSavedAndShown() throws Exception {
        MainActivity main = MainScreen.start();
        main.actionOpenSettings();
        Intent settings;
        while (!PreferencesActivity.class.getName().equals((settings = shadowOf(main).getNextStartedActivity()).getComponent().getClassName())) ;
        // The settings activity is built from the intent that main started. Clicking the home
        // location entry finishes it.
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        Preference home = prefs.findPreference("homeLocation");
        home.getOnPreferenceClickListener().onPreferenceClick(home);
        assertTrue(prefs.isFinishing());
        main.onActivityResult(0, 7, new Intent()); // the system hands the settings' pending result (code 7) back
        Fragment[] f = new Fragment[1];
        // Polls until the main placeholder holds the home location screen and its view has been
        // created.
        assertTrue(MainScreen.await(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder)) instanceof HomeLocationFragment
                && f[0].getView() != null));
        HomeLocationFragment screen = (HomeLocationFragment) f[0];
        GlobeController control = screen.mGlobeFragment.globeControl;

        // The clean button empties the search field first, so the list filters on the appended
        // EGLL alone.
        screen.getView().findViewById(R.id.act_location_zzzz_clean).performClick();
        screen.mZZZZ.append("EGLL");
        assertTrue(MainScreen.await(() -> screen.mAdapter.getCount() > 0));
        int at = -1;
        // The last row whose ICAO is exactly EGLL is chosen, and a fresh row view for it is
        // clicked.
        for (int i = 0; i < screen.mAdapter.getCount(); i++) if ("EGLL".equals(screen.mAdapter.getItem(i).getIcao())) at = i;
        screen.mAdapter.getView(at, null, new FrameLayout(main)).performClick();
        // The chosen airport is drawn at draw priority 60100 on this screen's own globe.
        assertTrue(MainScreen.await(() -> drawn(control, 60100).contains("EGLL")));

        // Saving writes the home location into the preferences. The app's helper reads it back,
        // and it must match EGLL's coordinates within 0.001 degree.
        shadowOf(main).clickMenuItem(R.id.save_action);
        ZZZZ_EX saved = Utils.getHomeLocation(SharedPreferencesManager.getInstance(main).getPreference(6));
        assertEquals("EGLL", saved.getICAO());
        Location egll = Db.getAirports().getAirportByICAO("EGLL").getLocation();
        assertEquals(egll.getLatitude(), saved.loc.getLatitude(), 1e-3);
        assertEquals(egll.getLongitude(), saved.loc.getLongitude(), 1e-3);
    }
}
