/*
 * Each test opens a draft plan's briefing pack through openDraft and presses one of its buttons.
 * openDraft creates a plan for the account, posts it back with empty options and crew, queues a
 * drafts fetch and waits until the local database holds it. Then it opens the pack by the plan's
 * local primary key. main and planId are set by openDraft and read by plan() and page(), so those
 * helpers work only after it has run.
 */
package com.DradeNor.activity.briefing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.activity.airport.details.AirportDetailsActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.activity.preferences.PreferencesActivityTest;
import com.DradeNor.activity.quickfile.root.QuickFileFragment;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.webview.PageViewDialogFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import apinew.jobs.plans.AbstractPlansJob;
import dialogs.ServicesDialogFragment;
import lorrevio.App;
import screens.charts.MapsFragment;
import utils.CommonUrls;
import utils.Utils;

/** The briefing pack's buttons on a draft kept on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BriefingPackActionsTest {
    MainActivity main;
    String planId;

    BriefingPackFragment openDraft() throws Exception {
        main = MainScreen.start();
        planId = MainScreen.account.createPlan();
        // Reads the plan back from the list endpoint and takes the first element of its data
        // array.
        JsonObject draft = MainScreen.account.post("api/plan/list", "{\"id\":\"" + planId + "\"}", null).getAsJsonArray("data").get(0).getAsJsonObject();
        draft.add("options", new JsonObject()); // as the app's quick file saves it
        draft.add("crew", new JsonObject());
        MainScreen.account.post("api/plan/edit", draft.toString(), null);
        // Queues the drafts fetch; the next line waits until the plan appears in the local
        // database.
        App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.DRAFTS, 0);
        assertTrue(MainScreen.await(() -> plan() != null));
        main.open_bp_by_pk(plan().getPk());
        // Idling commits the transaction, so the placeholder holds the briefing pack fragment.
        ShadowLooper.idleMainLooper();
        return (BriefingPackFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
    }

    PlanData plan() {
        // Null until the drafts fetch has stored the plan for this account.
        return Db.getFlightPlanSQL().getFlightPlan(planId, MainScreen.account.email);
    }

    PageViewDialogFragment page() {
        // Null while no page dialog is shown under that tag.
        return (PageViewDialogFragment) main.getSupportFragmentManager().findFragmentByTag(PageViewDialogFragment.TAG);
    }

    @Test
    public void deleteBriefingPackRemovesItsFiles() throws Exception {
        BriefingPackFragment bp = openDraft();
        bp.mTvRefresh.performClick();
        // Refresh fills the adapter in the background, so the test waits for at least one document
        // before checking the directory.
        assertTrue(MainScreen.await(() -> bp.mAdapter != null && bp.mAdapter.getCount() > 0));
        File dir = Utils.getBriefingPackDocsDir(planId);
        assertTrue(dir.list().length > 0);
        assertEquals(View.VISIBLE, bp.mTvDeleteBriefingPack.getVisibility());

        // Deleting must remove the directory itself and the database rows, and hide the delete
        // button.
        bp.mTvDeleteBriefingPack.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MainScreen.await(() -> bp.mAdapter.getCount() == 0));
        assertFalse(dir.exists());
        assertTrue(Db.getBriefingPackDocsSQL().getBriefingPackDocs(planId).isEmpty());
        assertEquals(View.GONE, bp.mTvDeleteBriefingPack.getVisibility());

        // Settings' "clear all briefing packs" frees the space of every plan's pack
        bp.mTvRefresh.performClick();
        // The pack is fetched again, so the settings action has files to remove.
        assertTrue(MainScreen.await(() -> bp.mAdapter.getCount() > 0));
        PreferencesActivity settings = PreferencesActivityTest.open(main).get();
        Preference clear = settings.findPreference(settings.getString(R.string.keyClearAllBriefingPacks));
        // The click listener is called directly instead of through a click on the preference list.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled until both the directory and the rows are gone.
        assertTrue(MainScreen.await(() -> !dir.exists() && Db.getBriefingPackDocsSQL().getBriefingPackDocs(planId).isEmpty()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the map draws the route's labels
    public void editOnTheWebPageThenOnTheMap() throws Exception {
        BriefingPackFragment bp = openDraft();
        bp.mTvEdit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_plan_edit_chooser_enhanced_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The enhanced edit choice opens the page dialog with the plan id put in place of
        // [flight_plan] in the edit URL.
        assertEquals(CommonUrls.edit_flight_plan_mobile.replace("[flight_plan]", planId), page().getArguments().getString(PageViewDialogFragment.KEY_STRING_BROWSE_URL));

        // the pilot raises the flight level on the page and closes it
        JsonObject onServer = MainScreen.account.post("api/plan/list", "{\"id\":\"" + planId + "\"}", null).getAsJsonArray("data").get(0).getAsJsonObject();
        // The server copy is edited directly, the way the web page would do it, before the page is
        // closed. Closing must make the app pull in the new flight level.
        onServer.addProperty("fl", "A045");
        MainScreen.account.post("api/plan/edit", onServer.toString(), null);
        page().getView().findViewById(R.id.frg_webview_close).performClick();
        assertTrue(MainScreen.await(() -> "A045".equals(plan().getFL())));

        bp.mTvEdit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_plan_edit_chooser_edit_on_map).performClick();
        ShadowLooper.idleMainLooper();
        QuickFileFragment qf = (QuickFileFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        // The quick file fragment gets action byte 1 and the plan's local primary key.
        assertEquals(1, qf.getArguments().getByte("BUNDLE_KEY_ACTION"));
        assertEquals(plan().getPk(), qf.getArguments().getInt("BUNDLE_KEY_FLIGHT_PLAN_PK"));
    }

    @Test
    public void exportSavesTheRouteForAGpsUnit() throws Exception {
        BriefingPackFragment bp = openDraft();
        bp.mTvExport.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_export_garmin).performClick();
        // The file name joins the route's departure and destination, EGLL and EGKK here, with the
        // plan id and the .fpl extension.
        File file = new File(Utils.getStorage() + CommonUrls.localPathExport, "exportEGLLtoEGKK_" + planId + ".fpl");
        assertTrue(MainScreen.await(file::exists));
        String fpl = new String(Files.readAllBytes(file.toPath()));
        // The file text is passed as the assertion message, so a failure shows it.
        assertTrue(fpl, fpl.contains("<waypoint-identifier>EGLL</waypoint-identifier>") && fpl.contains("<waypoint-identifier>EGKK</waypoint-identifier>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void platesAndRouteOpenTheAirportAndTheMap() throws Exception {
        BriefingPackFragment bp = openDraft();
        bp.mBtnAdepPlates.performClick();
        Intent plates;
        // Skips other started activities until one targets AirportDetailsActivity. When the queue
        // runs empty, getNextStartedActivity returns null and this line throws.
        do plates = shadowOf(main).getNextStartedActivity(); while (!AirportDetailsActivity.class.getName().equals(plates.getComponent().getClassName()));
        // The extra carries the airport's urn, not its ICAO code.
        assertEquals(Db.getAirports().getAirportByICAO("EGLL").getUrn(), plates.getStringExtra("BUNDLE_KEY_AIRPORT"));

        bp.mBtnShowRoute.performClick();
        ShadowLooper.idleMainLooper();
        MapsFragment maps = (MapsFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        // The maps fragment gets the plan's local primary key under FPL_PK.
        assertEquals(plan().getPk(), maps.getArguments().getInt("FPL_PK"));
    }

    @Test
    public void servicesOpenTheOrderPage() throws Exception {
        BriefingPackFragment bp = openDraft();
        assertEquals(View.VISIBLE, bp.mTvServices.getVisibility());
        bp.mTvServices.performClick();
        ShadowLooper.idleMainLooper();
        Dialog services = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ServicesDialogFragment.TAG)).getDialog();
        ListView list = services.findViewById(R.id.frg_dlg_service_list);
        // Clicks the first listed service. The resulting URL must be the fuel order URL for EGLL,
        // followed by the tail, the adep role and the plan id as query parameters.
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        String url = page().getArguments().getString(PageViewDialogFragment.KEY_STRING_BROWSE_URL);
        assertTrue(url, url.startsWith(String.format(CommonUrls.OPEN_ORDER_FUEL, "EGLL") + "?dl_tail="));
        assertTrue(url, url.contains("&dl_role=adep&dl_flight_id=" + planId));
    }
}
