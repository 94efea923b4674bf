/*
 * Drives one whole case through the main screen. The account creates two plans and files one of
 * them directly through FileJob. The plans list is then refreshed and polled until each of the
 * first two tabs counts one plan. Finally each plan's briefing pack is opened by its local
 * database key. The helpers read views and the local database, so they need MainScreen.start to
 * have set MainScreen.account and shown the plans fragment first.
 */
package com.DradeNor.activity.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apinew.jobs.FileJob;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;

/** The plans list shows a draft and a filed plan; their briefing packs offer the buttons their state allows. */
@RunWith(RobolectricTestRunner.class)
public class PlansBriefingTest {

    /**
     * Looks the plan up in the local database under the current account's email. It returns -1
     * when the plan is not stored yet, and open_bp_by_pk receives that value unchanged.
     */
    private static int pk(String planId) {
        PlanData plan = Db.getFlightPlanSQL().getFlightPlan(planId, MainScreen.account.email);
        return plan == null ? -1 : plan.getPk();
    }

    private static String tabCount(TabLayout tabs, int tab) {
        // Reads the counter text from the tab's custom view. It throws if the tab or its custom
        // view does not exist, so the list must already be laid out.
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.view_tab_layout_flight_count)).getText().toString();
    }

    private static BriefingPackFragment openBriefingPack(MainActivity main, String planId) {
        main.open_bp_by_pk(pk(planId));
        // Runs the queued fragment transaction, so the lookup below returns the briefing pack
        // rather than the previous fragment.
        ShadowLooper.idleMainLooper();
        return (BriefingPackFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
    }

    @Test
    public void listAndBriefingPackFollowThePlanState() throws Exception {
        MainActivity main = MainScreen.start();
        StandInAccount account = MainScreen.account;
        String draft = account.createPlan(), filed = account.createPlan();
        // Filing runs synchronously on the test thread, so the filed plan is on the server before
        // the list is fetched. The draft stays unfiled.
        assertTrue(new FileJob(new ApiFileFPLRequest.FPLRequestBuilder(filed).filingType(ApiFileRequest.FILING_TYPE.normal).build())
                .onExecuteRequest().getStatus().isSuccess());

        PlansFragment plans = (PlansFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        plans.fetchFlightPlans();
        TabLayout tabs = plans.requireView().findViewById(R.id.frg_plans_tab_layout);
        // the list jobs start after short delays on the main looper
        for (int i = 0; i < 200 && !(tabCount(tabs, 0).equals("1") && tabCount(tabs, 1).equals("1")); i++) {
            // Advances the looper clock and also lets real time pass for background jobs. At most
            // 200 rounds of 100 ms, about 20 s, run before the asserts below report the counts.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Once loading settles, both counters must read 1, one for each plan.
        assertEquals("1", tabCount(tabs, 0));
        assertEquals("1", tabCount(tabs, 1));

        BriefingPackFragment bp = openBriefingPack(main, draft);
        // A draft offers the File action and hides the active-flight controls.
        assertEquals(View.VISIBLE, bp.mTvFile.getVisibility());
        assertEquals(main.getString(R.string.lbl_text_file), bp.mTvFile.getText().toString());
        assertEquals(View.GONE, bp.mLlActiveFlightControls.getVisibility());

        bp = openBriefingPack(main, filed);
        // A filed plan hides File and Completed and shows delay and cancel inside the
        // active-flight controls.
        assertEquals(View.GONE, bp.mTvFile.getVisibility());
        assertEquals(View.GONE, bp.mTvCompleted.getVisibility());
        assertEquals(View.VISIBLE, bp.mLlActiveFlightControls.getVisibility());
        assertEquals(View.VISIBLE, bp.mTvDelay.getVisibility());
        assertEquals(View.VISIBLE, bp.mTvCancel.getVisibility());
    }
}
