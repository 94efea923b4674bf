/*
 * Drives the quick-file screens end to end under Robolectric. Each test starts the main activity
 * through MainScreen, installs the navigation data where a route must resolve, then works the
 * chart and form fragments through their presenters, views and dialogs, polling with
 * MainScreen.await for results that arrive asynchronously. The long test types a route, checks its
 * parsed parts and tags, fills the form, saves a draft through the final-check dialog, reads it
 * back from the account's plan list and reopens it from the local database. The others add stays
 * through the point menu, check the point search across recreation and with typed text, and check
 * row rebinding in the all-points adapter. The PlanDraft and QuickFileModel singletons hold the
 * draft state that several assertions read directly.
 */
package com.DradeNor.activity.quickfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.location.Location;
import android.view.ContextThemeWrapper;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.data.DataScreen;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.quickfile.chart.QuickFileChartFragment;
import com.DradeNor.activity.quickfile.form.QuickFileFormFragment;
import com.DradeNor.activity.quickfile.root.QuickFileFragment;
import com.DradeNor.activity.quickfile.root.insert.after.InsertAfterWaypointDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.after.page.AllPickPointAdapterImpl;
import com.DradeNor.activity.quickfile.root.insert.after.page.AllPickPointFragment;
import com.DradeNor.activity.quickfile.root.insert.after.page.ItemViewHolder;
import com.DradeNor.activity.quickfile.root.insert.after.page.PickPointPresenter;
import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.DradeNor.activity.quickfile.root.insert.dialog.InsertStayDialogFragment;
import com.DradeNor.activity.quickfile.vre.dialogs.VREErrorMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VREPointMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VRESegmentMenuDialog;
import com.DradeNor.database.Db;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.dradenor.routeparser.model.IRoutePoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import apinew.jobs.CrewListJob;
import dialogs.FinalFileCheckDialogFragment;
import unnamed.RoutePart;

/** Quick file from the app's start: a new VFR flight, a typed route over the downloaded fixes and airways, the form, and the draft saved on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickFileTest {

    /**
     * Returns the first fragment in the activity's top-level manager that is an instance of the
     * type, or null while none is attached. Callers poll it inside await because the fragments
     * appear only after their transactions run. Child fragments nested in other fragments are not
     * searched.
     */
    private static <T> T shown(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Taps the route editor's tag at the position: the menu it opens shows, and is closed again. */
    private static void tapTag(QuickFileChartFragment chart, int position, Class<? extends DialogFragment> menu) throws Exception {
        // A row can only be clicked once the recycler has laid it out, so this first waits for a
        // holder at that adapter position.
        assertTrue(MainScreen.await(() -> chart.mVreRecyclerView.findViewHolderForAdapterPosition(position) != null));
        chart.mVreRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        DialogFragment[] shown = new DialogFragment[1];
        // The menu is looked up in the chart's parent manager under a tag equal to the menu
        // class's simple name. The one-element array carries the found fragment out of the lambda,
        // which can only capture effectively final locals.
        assertTrue(MainScreen.await(() -> (shown[0] = (DialogFragment) chart.getParentFragmentManager().findFragmentByTag(menu.getSimpleName())) != null));
        assertTrue(menu.isInstance(shown[0]) && shown[0].getDialog().isShowing());
        shown[0].dismiss();
        // Waiting until the tag is gone keeps the next tap from finding this menu still attached
        // under the same tag.
        assertTrue(MainScreen.await(() -> chart.getParentFragmentManager().findFragmentByTag(menu.getSimpleName()) == null));
    }

    @Test
    public void newVfrFlightIsSaved() throws Exception {
        MainActivity main = MainScreen.start(FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        DataScreen.updateAll(main); // the AIRAC data: fixes and airways
        // the pilot's name on the account is the commander the form offers
        MainScreen.account.post("api/account/update", "{\"first_name\":\"JOHN\",\"last_name\":\"SMITH\"}", null);
        // The crew list is fetched synchronously by running the job's request and handing its
        // response straight back to the job. The account update above has to come first for the
        // list to carry the updated name.
        CrewListJob crew = new CrewListJob(MainScreen.account.email);
        crew.onHandleResponse(crew.onExecuteRequest());
        // The quick-file button opens a chooser dialog, and its VFR option then opens
        // QuickFileFragment.
        main.findViewById(R.id.quickFile).performClick();
        assertTrue(MainScreen.await(() -> shown(main, DialogFragment.class) != null));
        shown(main, DialogFragment.class).getDialog().findViewById(R.id.frg_dlg_qf_chooser_vfr).performClick();
        assertTrue(MainScreen.await(() -> shown(main, QuickFileFragment.class) != null));
        QuickFileFragment qf = shown(main, QuickFileFragment.class);

        QuickFileChartFragment chart = qf.mQuickFileChartFragment;
        // Departure and destination are set through the presenter's search-click handlers, as if
        // picked from search results, with the airports looked up by ICAO code in the installed
        // data.
        chart.mPresenter.onActionSearchItemClickAdep(Db.getAirports().getAirportByICAO("EGTF"));
        chart.mPresenter.onActionSearchItemClickAdes(Db.getAirports().getAirportByICAO("LFAT"));
        // an unknown point gets a red tag; each kind of tag opens its menu
        chart.mPresenter.onActionApplyRoute("DVR UL9 KOK DCT DOVRX DCT 5030N00100E DCT");
        // Eight tags, one per token: DVR, UL9, KOK, DCT, DOVRX, DCT, 5030N00100E, DCT. Position 1
        // is the airway, position 4 is DOVRX and opens the error menu, and position 6 is the
        // coordinate point, which opens the same point menu as DVR.
        assertTrue(MainScreen.await(() -> chart.mVreAdapter.getItemCount() == 8));
        tapTag(chart, 0, VREPointMenuDialog.class);
        tapTag(chart, 1, VRESegmentMenuDialog.class);
        tapTag(chart, 4, VREErrorMenuDialog.class);
        tapTag(chart, 6, VREPointMenuDialog.class);
        // Reapplying without DOVRX leaves six tokens. The wait on the route field makes sure the
        // new text has been applied before the draft's parts are read.
        chart.mPresenter.onActionApplyRoute("DVR UL9 KOK DCT 5030N00100E DCT");
        assertTrue(MainScreen.await(() -> chart.mEtRoute.getText().toString().contains("5030N00100E")));
        StringBuilder parts = new StringBuilder();
        for (RoutePart part : PlanDraft.getInstance().getRouteParts()) parts.append(part.getClass().getSimpleName()).append(' ');
        // Parts follow the tokens in order. UL9 becomes an AirwayPart between its two
        // WaypointParts, each DCT becomes a DctOperation, and the coordinate becomes a
        // CoordinatesPart.
        assertEquals("WaypointPart AirwayPart WaypointPart DctOperation CoordinatesPart DctOperation ", parts.toString());
        // with the data installed the visual route list is open, one tag a part
        assertEquals(QuickFileChartFragment.VRE_ITEM_VISUAL, chart.mVreSwitcher.getDisplayedChild());
        // Six parts give six tags.
        assertTrue(MainScreen.await(() -> chart.mVreAdapter.getItemCount() == 6));

        qf.mBtnFormTab.performClick();
        QuickFileFormFragment form = qf.mQuickFileFormFragment;
        // Values are typed only after both spinners have entries, since the form needs an aircraft
        // and a commander to pick from.
        assertTrue(MainScreen.await(() -> form.mSpinnerAircraft.getCount() > 0 && form.mSpinnerCommander.getCount() > 0));
        // The speed is typed without its unit letter. The saved draft checked below carries it as
        // N0110.
        form.mEtFlightSpeed.setText("0110");
        form.mEtFlightLevel.setText("A045");
        form.mEtPOB.setText("2");
        // Save opens the final-check dialog before anything is sent.
        qf.mBtnSave.performClick();
        assertTrue(MainScreen.await(() -> shown(main, FinalFileCheckDialogFragment.class) != null));
        FinalFileCheckDialogFragment check = shown(main, FinalFileCheckDialogFragment.class);
        // the check shows the whole route; only its trailing DCT is left out
        assertEquals("DVR UL9 KOK DCT 5030N00100E", ((TextView) check.getDialog().findViewById(R.id.frg_dlg_final_check_flight_route)).getText().toString().trim());
        check.getDialog().findViewById(R.id.item_actions_frg_dlg_final_check_save).performClick();
        JsonObject[] saved = new JsonObject[1];
        // The plan list is polled until at least one draft comes back. Checked exceptions are
        // wrapped because the await lambda cannot throw them.
        assertTrue(MainScreen.await(() -> {
            try {
                JsonArray drafts = MainScreen.account.post("api/plan/list", "{\"status\":\"draft\"}", null).getAsJsonArray("data");
                if (drafts.size() > 0) saved[0] = drafts.get(0).getAsJsonObject();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return saved[0] != null;
        }));
        assertEquals("EGTF", saved[0].get("adep").getAsString());
        assertEquals("LFAT", saved[0].get("ades").getAsString());
        // The stored route keeps the trailing DCT that the check dialog leaves out.
        assertEquals("DVR UL9 KOK DCT 5030N00100E DCT", saved[0].get("route").getAsString());
        assertEquals("N0110", saved[0].get("speed").getAsString());

        // reopened as the plans list opens it, the route reads as saved
        String email = MainScreen.account.email, id = saved[0].get("id").getAsString();
        // The saved plan reaches the local flight-plan table asynchronously, so this waits for it
        // by id and account e-mail and then opens it by its primary key.
        assertTrue(MainScreen.await(() -> Db.getFlightPlanSQL().getFlightPlan(id, email) != null));
        main.openQuickFile(Db.getFlightPlanSQL().getFlightPlan(id, email).getPk());
        assertTrue(MainScreen.await(() -> QuickFileFilingTest.reopened(main, qf, "DVR UL9 KOK DCT 5030N00100E DCT")));
    }

    /** Adds a stay at the point's tag through its menu and the stay dialog, as the pilot does. */
    private static void addStay(MainActivity main, QuickFileChartFragment chart, String point, int hours, int minutes, String reason) throws Exception {
        // The tag is found by matching the point's text against the adapter data. The loop stops
        // at the first match, so a repeated name resolves to its first tag, and the wait also
        // needs that row to be laid out.
        int[] at = {-1};
        assertTrue(MainScreen.await(() -> {
            for (int i = 0; at[0] < 0 && i < chart.mVreAdapter.getItemCount(); i++) if (point.equals(chart.mVreAdapter.mData.get(i).getText())) at[0] = i;
            return at[0] >= 0 && chart.mVreRecyclerView.findViewHolderForAdapterPosition(at[0]) != null;
        }));
        chart.mVreRecyclerView.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
        QuickFileFilingTest.dialog(main, VREPointMenuDialog.class).findViewById(R.id.frg_dlg_vre_layout_stay_edit).performClick();
        Dialog dialog = QuickFileFilingTest.dialog(main, InsertStayDialogFragment.class);
        InsertStayDialogFragment stay = QuickFileFilingTest.shown(main, InsertStayDialogFragment.class);
        // NumberPicker.setValue does not notify the change listener, so the dialog's onValueChange
        // is called by hand after each value is set.
        NumberPicker h = dialog.findViewById(R.id.dlg_edit_stay_hour_picker), m = dialog.findViewById(R.id.dlg_edit_stay_minute_picker);
        h.setValue(hours);
        stay.onValueChange(h, 0, hours);
        m.setValue(minutes);
        stay.onValueChange(m, 0, minutes);
        ((AutoCompleteTextView) dialog.findViewById(R.id.dlg_edit_stay_reason)).setText(reason);
        // Apply hands the time and reason back to the chart, which rewrites the draft's route.
        dialog.findViewById(R.id.frg_dlg_stay_vre_apply).performClick();
    }

    @Test
    public void staysAtTwoPointsKeepTheirOwnReasons() throws Exception {
        MainActivity main = MainScreen.start(FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        DataScreen.updateAll(main);
        // Opens the quick-file screen already filled with this departure, destination and route.
        QuickFileFragment qf = QuickFileFilingTest.openFilled(main, "EGTF", "LFAT", "DVR DCT KOK DCT");
        qf.mBtnChartTab.performClick();
        addStay(main, qf.mQuickFileChartFragment, "DVR", 1, 5, "HOLDING");
        // A stay of 1 hour 5 minutes shows in the route string as /0105, with hours then minutes
        // in two digits each. The next stay, 0 hours 30 minutes, gives /0030.
        assertTrue(MainScreen.await(() -> PlanDraft.getInstance().getRouteStr().contains("/0105")));
        addStay(main, qf.mQuickFileChartFragment, "KOK", 0, 30, "TRAINING");
        assertTrue(MainScreen.await(() -> PlanDraft.getInstance().getRouteStr().contains("/0030")));
        // saved as a draft, the stand-in gets each stay's time in the route and its reason in field 18
        qf.mBtnSave.performClick();
        QuickFileFilingTest.dialog(main, FinalFileCheckDialogFragment.class).findViewById(R.id.item_actions_frg_dlg_final_check_save).performClick();
        JsonArray[] drafts = new JsonArray[1];
        assertTrue(MainScreen.await(() -> {
            try {
                // Polls the account's draft plans until one is returned.
                return (drafts[0] = QuickFileFilingTest.plans("{\"status\":\"draft\"}")).size() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        JsonObject saved = drafts[0].get(0).getAsJsonObject();
        StringBuilder stays = new StringBuilder();
        // Only field-18 keys that start with STAYINFO are collected, each written as key/value in
        // the object's key order. Their numbers follow the stays' order along the route, so DVR's
        // stay is 1.
        for (String key : saved.getAsJsonObject("field18").keySet()) if (key.startsWith("STAYINFO")) stays.append(key).append('/').append(saved.getAsJsonObject("field18").get(key).getAsString()).append(' ');
        assertEquals("STAYINFO1/HOLDING STAYINFO2/TRAINING ", stays.toString());
        // Each stay is written right after its point as STAYn/HHMM and is followed by the point
        // again, so DVR with stay 1 becomes DVR STAY1/0105 DVR.
        assertEquals("DVR STAY1/0105 DVR DCT KOK STAY2/0030 KOK DCT", saved.get("route").getAsString());
    }

    /** Opens the chart's point search on a filed route, searching around EGKK. */
    private static Dialog openPointSearch(MainActivity main) throws Exception {
        // Files a route from EGKK and switches to the chart tab. The search button on the map
        // overlay then opens the insert-after dialog, whose Dialog is returned.
        QuickFileFragment qf = QuickFileFilingTest.openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT");
        qf.mBtnChartTab.performClick();
        QuickFileModel.getInstance().mCurrentGoogleLocation = Db.getAirports().getAirportByICAO("EGKK").getLocation(); // the search looks around the own position
        qf.requireView().findViewById(R.id.view_map_settings_overlay_search).performClick();
        return QuickFileFilingTest.dialog(main, InsertAfterWaypointDialogFragment.class);
    }

    @Test
    public void pointSearchClosesWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = MainScreen.start();
        openPointSearch(main);
        MainScreen.controller.recreate(); // e.g. the device turned: the re-created search has no caller to answer
        // The check reads the activity the controller now holds, because the search dialog must be
        // gone from the re-created screen.
        assertTrue(MainScreen.await(() -> QuickFileFilingTest.shown(MainScreen.controller.get(), InsertAfterWaypointDialogFragment.class) == null));
    }

    @Test
    public void allPointsRowOfAnotherTypeShowsItsOwnItem() {
        // A context themed with AppTheme lets the row layout inflate with the app's theme
        // attributes outside an activity.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Nothing in this test searches or selects, so the presenter's methods are left empty.
        AllPickPointAdapterImpl adapter = new AllPickPointAdapterImpl(context, new PickPointPresenter() {
            public void onStart() {}
            public void onStop() {}
            public void actionSearch(String search, Location from) {}
            public void actionSelectPoint(IRoutePoint point) {}
        });
        // Both results share one Location. Only their type and names differ, so any text carried
        // over between bindings shows in the assertion.
        Location at = new Location("");
        adapter.swapData(Arrays.asList(new SearchDistancePoint(MapObjectType.CITY, "DOVER", "DOVER", "UNITED KINGDOM", at, 0, "", null, false),
                new SearchDistancePoint(MapObjectType.COORDINATES, "5030N00100E", "5030N00100E", "5030N00100E", at, 0, "", null, false)));
        // A single holder is created and then bound first to the city result and then to the
        // coordinates result, the same way a recycled row is reused.
        ItemViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1); // the list recycles the city's row for the next result
        assertEquals("5030N00100E", row.getTvUrn().getText().toString());
    }

    @Test
    public void typedPointSearchReachesThePages() throws Exception {
        MainActivity main = MainScreen.start();
        ((TextView) openPointSearch(main).findViewById(R.id.frg_dlg_insert_edit_search)).setText("KJFK"); // far from the own position
        // The pages are child fragments found by polling. The test passes once the all-points
        // page's first result row names KJFK, showing the typed text reached the page's search.
        assertTrue(MainScreen.await(() -> {
            AllPickPointFragment all = QuickFileFilingTest.shown(main, AllPickPointFragment.class);
            RecyclerView.ViewHolder row = all == null ? null : ((RecyclerView) all.requireView().findViewById(R.id.frg_pick_point_page_recycler_view)).findViewHolderForAdapterPosition(0);
            return row != null && ((ItemViewHolder) row).getTvUrn().getText().toString().contains("KJFK");
        }));
    }
}
