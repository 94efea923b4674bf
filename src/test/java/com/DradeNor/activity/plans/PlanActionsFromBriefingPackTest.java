/*
 * Tests flight actions taken from a briefing pack, and paging in the plans list, against a local
 * server whose ATS message log and plan API are read back. open starts the app, creates a plan on
 * the server and can file it. It then queues the list job that stores the plan locally and opens
 * its briefing pack in the main placeholder. plan() reads that row back by id and email, and
 * sent() only considers ATS messages recorded after the mark each test sets.
 */
package com.DradeNor.activity.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.plans.dialog.DeleteFlightConfirmationDialog;
import com.DradeNor.database.Db;
import com.DradeNor.database.SQL.FlightPlanSQL;
import com.DradeNor.database.model.plan.PlanData;

import android.widget.TextView;

import com.DradeNor.activity.plans.page.FlightPageFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import apinew.jobs.FileJob;
import apinew.jobs.plans.AbstractPlansJob;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;
import lorrevio.App;
import stubs.server.Server;

/** Delete, file and cancel a flight from its briefing pack; pull-to-refresh and load more (pref keyGetFlightPlanCount) in the plans list. */
@RunWith(RobolectricTestRunner.class)
public class PlanActionsFromBriefingPackTest {
    /**
     * open sets this field and the recreation test replaces it, so the helpers reach the current
     * activity.
     */
    MainActivity main;
    String planId;

    /**
     * Returns null until the list job has stored the plan, and again after deletion; the tests
     * poll for both.
     */
    PlanData plan() {
        return Db.getFlightPlanSQL().getFlightPlan(planId, MainScreen.account.email);
    }

    BriefingPackFragment open(boolean filed) throws Exception {
        main = MainScreen.start();
        planId = MainScreen.account.createPlan();
        // Filing runs synchronously through the job's request, so the plan is already active on
        // the server before the app fetches it.
        if (filed) assertTrue(new FileJob(new ApiFileFPLRequest.FPLRequestBuilder(planId).filingType(ApiFileRequest.FILING_TYPE.normal).build())
                .onExecuteRequest().getStatus().isSuccess());
        // A filed plan is fetched with the active list and a draft with the drafts list, matching
        // the status the plan has on the server.
        App.getFlightsJobManager().addGetPlanJob(filed ? AbstractPlansJob.Type.ACTIVE : AbstractPlansJob.Type.DRAFTS, 0);
        assertTrue(MainScreen.await(() -> plan() != null));
        // The plan is opened by its local primary key, which exists only once the plan is stored.
        main.open_bp_by_pk(plan().getPk());
        ShadowLooper.idleMainLooper();
        return (BriefingPackFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
    }

    /**
     * This holds the ATS message count taken just before the action under test, so messages from
     * setup, such as a filed plan's FPL, are skipped.
     */
    int before;

    boolean sent(String message) {
        // Messages are matched by prefix, for example "(FPL-" or "(CNL-".
        return Server.atsMessages().stream().skip(before).anyMatch(m -> m.startsWith(message));
    }

    @Test
    public void deleteFlightRemovesItHereAndOnTheServer() throws Exception {
        BriefingPackFragment bp = open(false);
        bp.mTvDeleteFlight.performClick();
        ShadowLooper.idleMainLooper();
        // The delete button shows a confirmation dialog fragment, found by its tag; its own delete
        // button starts the removal.
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DeleteFlightConfirmationDialog.TAG);
        confirm.getDialog().findViewById(R.id.dlg_delete_flight_confirmation_delete).performClick();
        // The test checks three things: local removal, the return to PlansFragment, and the
        // server's draft list no longer holding the id.
        assertTrue(MainScreen.await(() -> plan() == null));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder) instanceof PlansFragment);
        assertFalse(MainScreen.account.post("api/plan/list", "{\"status\":\"draft\"}", null).toString().contains(planId));
    }

    @Test
    public void deleteConfirmationOutlivesRecreation() throws Exception {
        BriefingPackFragment bp = open(false);
        bp.mTvDeleteFlight.performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys the activity and rebuilds it from saved state, so the fragment manager
        // restores the dialog rather than the test reopening it.
        main = MainScreen.controller.recreate().get(); // e.g. the device turned
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DeleteFlightConfirmationDialog.TAG);
        // The title proves that the restored dialog rebuilt its view, not only its fragment.
        assertEquals(main.getString(R.string.lbl_delete_flight_title),
                ((TextView) confirm.getDialog().findViewById(R.id.dlg_delete_flight_confirmation_title)).getText().toString());
        confirm.getDialog().findViewById(R.id.dlg_delete_flight_confirmation_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting from the restored dialog dismisses it.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DeleteFlightConfirmationDialog.TAG));
    }

    @Test
    public void fileDraftMakesItActive() throws Exception {
        BriefingPackFragment bp = open(false);
        before = Server.atsMessages().size();
        bp.mTvFile.performClick();
        // Filing asks for confirmation in an AlertDialog, whose positive button sends the plan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MainScreen.await(() -> "active".equalsIgnoreCase(plan().getStatus())));
        // The whole message log is used as the failure message.
        assertTrue(Server.atsMessages().toString(), sent("(FPL-"));
        assertTrue(MainScreen.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder) instanceof PlansFragment));
    }

    @Test
    public void cancelFiledFlightSendsCnl() throws Exception {
        BriefingPackFragment bp = open(true);
        before = Server.atsMessages().size();
        bp.mTvCancel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MainScreen.await(() -> sent("(CNL-")));
        // The server's plan list, filtered by id, reports the stage, which must equal the app's
        // canceled constant.
        assertEquals(FlightPlanSQL.STAGE_CANCELED, MainScreen.account.post("api/plan/list", "{\"id\":\"" + planId + "\"}", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("stage").getAsString());
        assertTrue(MainScreen.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder) instanceof PlansFragment));
    }

    @Test
    public void pullToRefreshThenLoadMore() throws Exception {
        // Earlier tests' state is dropped before the page size is written, so the write is not
        // made through objects still bound to an earlier app.
        MainScreen.leaveEarlierTests();
        // A page size of one means the two drafts below need two fetches.
        FlightPlansUtils.setRecentFlightPlanCount(1);
        main = MainScreen.start();
        PlansFragment plans = (PlansFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        // The drafts page is the child whose statusType is 1, matching tab 1, whose count is read.
        FlightPageFragment drafts = (FlightPageFragment) plans.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FlightPageFragment && (int) ReflectionHelpers.getField(f, "statusType") == 1).findFirst().get();
        TabLayout tabs = plans.requireView().findViewById(R.id.frg_plans_tab_layout);
        TextView count = tabs.getTabAt(1).getCustomView().findViewById(R.id.view_tab_layout_flight_count);
        MainScreen.account.createPlan();
        MainScreen.account.createPlan();
        // A pull-to-refresh fetches only the first page, so the count shows 1 of the two drafts.
        drafts.onRefresh();
        assertTrue(MainScreen.await(() -> count.getText().toString().equals("1")));
        // An idle scroll state is dispatched by reflection as if scrolling had stopped. With a
        // single row listed, this loads the next page and brings the count to 2.
        ReflectionHelpers.callInstanceMethod(drafts.requireView().findViewById(R.id.frg_flight_plans_recycler_view), "dispatchOnScrollStateChanged",
                ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
        assertTrue(MainScreen.await(() -> count.getText().toString().equals("2")));
    }
}
