/*
 * Drives the map screen from the app's start under Robolectric with native graphics, then checks
 * what reaches the globe: the chosen flight's airport markers, waypoints and airways after a data
 * update, and radar tiles. It also checks the prompts that send the user to other activities. Each
 * test starts the main activity, opens charts, waits in maps() until the globe controller exists,
 * and then clicks overlay controls. The helpers poll through MainScreen.await, because the
 * fragment, dialogs, started activities and globe components only show up after later work.
 */
package screens.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.DradeNor.R;
import com.DradeNor.activity.data.DataMissingDialog;
import com.DradeNor.activity.data.DataScreen;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.wg.layers.view.WGAirwayVectorInfo;
import com.DradeNor.globe.wg.layers.view.WGRouteAirportMarkerInfo;
import com.DradeNor.map.features.weather.WeatherRadarNotAvailableDialogFragment;
import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.QuadImageTileLayer;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.VectorObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;
import java.util.TreeSet;

/** Route, data prompts, waypoints and airways, and radar on the map screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    /** The map screen once its globe is up. */
    static MapsFragment maps(MainActivity main) throws Exception {
        // The one-element array lets the lambda keep the fragment it found, since a captured local
        // must be effectively final. The wait ends only when the placeholder holds a MapsFragment
        // whose globe controller is already set.
        Fragment[] f = new Fragment[1];
        assertTrue(MainScreen.await(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder)) instanceof MapsFragment
                && ((MapsFragment) f[0]).mGlobeFragment.globeControl != null));
        return (MapsFragment) f[0];
    }

    /**
     * Waits until a fragment with this tag exists and its dialog has been created, then returns
     * that dialog. The cast assumes that the tagged fragment is a DialogFragment.
     */
    private static android.app.Dialog dialog(FragmentManager fm, String tag) throws Exception {
        Fragment[] f = new Fragment[1];
        assertTrue(tag, MainScreen.await(() -> (f[0] = fm.findFragmentByTag(tag)) != null && ((androidx.fragment.app.DialogFragment) f[0]).getDialog() != null));
        return ((androidx.fragment.app.DialogFragment) f[0]).getDialog();
    }

    private static String started(MainActivity main) throws Exception {
        android.content.Intent[] i = new android.content.Intent[1];
        // Takes the next intent the main activity started, and the regex drops everything up to
        // the last dot, so a component class "a.b.DataActivity" becomes "DataActivity".
        assertTrue(MainScreen.await(() -> (i[0] = shadowOf(main).getNextStartedActivity()) != null));
        return i[0].getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** The idents of the route's departure and destination markers on the globe. */
    private static Set<String> routeAirports(MapsFragment maps) {
        // The TreeSet sorts the idents, so the string compared later is "[EGKK, EGLL]" whatever
        // order the markers were added in.
        Set<String> idents = new TreeSet<>();
        // Only components whose info is a WGRouteAirportMarkerInfo count. Each of their objects is
        // cast to a ScreenMarker carrying a MapObjectInfo, so any other object there would throw.
        for (ComponentObject comp : maps.mGlobeFragment.globeControl.components)
            if (comp.info instanceof WGRouteAirportMarkerInfo)
                for (Object o : comp.objects) idents.add(((MapObjectInfo) ((ScreenMarker) o).userObject).getName());
        return idents;
    }

    @Test
    public void routeOfChosenFlightIsDrawn() throws Exception {
        MainActivity main = MainScreen.start();
        // The plan exists only on the account side until the refresh menu action runs. The test
        // then polls until the plan row is stored locally for the account's email, and opens
        // charts by that row's primary key.
        String id = MainScreen.account.createPlan();
        shadowOf(main).clickMenuItem(R.id.menu_action_refresh);
        PlanData[] plan = new PlanData[1];
        assertTrue(MainScreen.await(() -> (plan[0] = Db.getFlightPlanSQL().getFlightPlan(id, MainScreen.account.email)) != null));
        main.actionOpenCharts(plan[0].getPk());
        MapsFragment maps = maps(main);
        assertTrue(MainScreen.await(() -> routeAirports(maps).toString().equals("[EGKK, EGLL]")));
    }

    @Test
    public void missingAiracPromptsForDataAndRadarNeedsTheFeature() throws Exception {
        MainActivity main = MainScreen.start();
        main.actionOpenCharts();
        MapsFragment maps = maps(main);
        // With no navigation data, the missing-data dialog is expected in the globe fragment's
        // parent manager.
        android.app.Dialog missing = dialog(maps.mGlobeFragment.getParentFragmentManager(), DataMissingDialog.TAG);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        missing.findViewById(R.id.dlg_btn_positive).performClick();
        assertEquals("DataActivity", started(main));

        View all = maps.getView().findViewById(R.id.view_map_controls_overlay_wx_all);
        all.performClick(); // expands the strip
        // The second click selects the all-weather option. Without the radar feature this should
        // bring up the not-available dialog, whose positive button leads to ShopActivity.
        all.performClick();
        android.app.Dialog refused = dialog(maps.mGlobeFragment.getParentFragmentManager(), WeatherRadarNotAvailableDialogFragment.TAG);
        refused.findViewById(R.id.dlg_btn_positive).performClick();
        assertEquals("ShopActivity", started(main));
    }

    /** The idents of the airway lines on the globe. */
    private static Set<String> airways(GlobeController control) {
        Set<String> idents = new TreeSet<>();
        for (ComponentObject comp : control.components)
            if (comp.info instanceof WGAirwayVectorInfo) for (Object o : comp.objects) idents.add(((VectorObject) o).getAttributes().getString("ident"));
        return idents;
    }

    @Test
    public void downloadedWaypointsAndAirwaysAreOnTheMap() throws Exception {
        // Started with the data update product SKU, then every dataset is updated before charts
        // open, so waypoints and airways are available locally.
        MainActivity main = MainScreen.start(FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        DataScreen.updateAll(main);
        main.actionOpenCharts();
        MapsFragment maps = maps(main);
        View all = maps.getView().findViewById(R.id.view_map_controls_overlay_waypoints_all);
        all.performClick(); // expands the strip
        all.performClick();
        GlobeController control = maps.mGlobeFragment.globeControl;
        // near Dover at tile level 8, where the layer shows every type of fix
        control.animatePositionGeo(Math.toRadians(1.6), Math.toRadians(51.2), control.getContentView().getHeight() * Math.PI / 256 / Math.pow(2, 8.5), 0);
        Set<String> shown = new TreeSet<>();
        // The shown set is never cleared between polls, so a marker seen once still counts later.
        // Only enabled components whose markers carry a MapObjectInfo are read, by URN.
        assertTrue(MainScreen.await(() -> {
            for (ComponentObject comp : control.components)
                for (Object o : comp.objects)
                    if (comp.enable && o instanceof ScreenMarker && ((ScreenMarker) o).userObject instanceof MapObjectInfo)
                        shown.add(((MapObjectInfo) ((ScreenMarker) o).userObject).getUrn());
            return shown.containsAll(Set.of("DVR", "KOK", "DET"));
        }));

        // Selecting only the high airways control comes before moving west, where a single upper
        // airway is expected.
        View high = maps.getView().findViewById(R.id.view_map_controls_overlay_airways_high);
        high.performClick(); // expands the strip
        high.performClick();
        control.animatePositionGeo(Math.toRadians(0.5), Math.toRadians(51.2), control.getContentView().getHeight() * Math.PI / 256 / Math.pow(2, 7.5), 0); // level 7
        assertTrue(MainScreen.await(() -> airways(control).equals(Set.of("UL9")))); // the upper airways only
    }

    @Test
    public void paidRadarAddsTheWeatherTiles() throws Exception {
        // Unlike the earlier radar check, no refusal dialog is expected here.
        MainActivity main = MainScreen.start("99103");
        main.actionOpenCharts();
        MapsFragment maps = maps(main);
        View all = maps.getView().findViewById(R.id.view_map_controls_overlay_wx_all);
        all.performClick();
        all.performClick();
        // Any QuadImageTileLayer in the globe's layers is taken as the weather tiles having been
        // added.
        assertTrue(MainScreen.await(() -> maps.mGlobeFragment.globeControl.layers.stream().anyMatch(l -> l instanceof QuadImageTileLayer)));
    }
}
