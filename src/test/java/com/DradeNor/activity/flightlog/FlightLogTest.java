/*
 * Drives the nav-log screen end to end through the real app screens. openNavLog starts the main
 * screen, opens the briefing pack, taps its nav-log entry and builds FlightLogActivity from the
 * intent the app started. It then waits until the basic fragment lists more than one point. The
 * tests edit point 1 through EditLogPointDialogFragment and check that the values outlive a
 * refresh from the server. They also check that the edit dialog is gone after the activity is
 * recreated. Saving is checked as well: it is refused without free space, it writes a PDF to the
 * pack and the server, a second save replaces the first, and the PDF is shared through a chooser.
 */
package com.DradeNor.activity.flightlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.DradeNor.R;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.briefing.dialogs.SavedNFLDialogFragment;
import com.DradeNor.activity.briefing.upload.PackScreen;
import com.DradeNor.activity.flightlog.basic.FlightLogBasicFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.PlanDoc;
import com.DradeNor.database.model.flightLog.FlightLogPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import dialogs.EditLogPointDialogFragment;
import utils.Utils;

/** The briefing pack's nav log loads the plan's log, a point is filled in and kept over a reload, and the log is saved to the pack as PDF (not without free space) and shared. */
@RunWith(RobolectricTestRunner.class)
public class FlightLogTest {
    /**
     * Set by each openNavLog call, so the rotation test recreates the activity that was opened
     * last.
     */
    private static ActivityController<FlightLogActivity> controller;

    /**
     * The helper waits for more than one point because every test works on index 1.
     */
    private static FlightLogActivity openNavLog() throws Exception {
        MainActivity main = MainScreen.start();
        BriefingPackFragment bp = PackScreen.open(main);
        bp.requireView().findViewById(R.id.frg_briefing_pack_nfl).performClick();
        // The activity is built from the very intent the pack fired, so it gets the plan the app
        // passed to it.
        Intent intent = PackScreen.started(main, PackScreen.component(FlightLogActivity.class));
        controller = Robolectric.buildActivity(FlightLogActivity.class, intent).setup();
        FlightLogActivity log = controller.get();
        assertTrue(MainScreen.await(() -> fragment(log).mDetailAdapter.getCount() > 1));
        return log;
    }

    private static FlightLogBasicFragment fragment(FlightLogActivity log) {
        return (FlightLogBasicFragment) log.getSupportFragmentManager().findFragmentByTag(FlightLogBasicFragment.TAG);
    }

    @Test
    public void navLogPointIsFilledIn() throws Exception {
        FlightLogBasicFragment f = fragment(openNavLog());
        int planId = Integer.parseInt(PackScreen.planId);
        // The list shows exactly the points the database stores for the plan. The plan id is
        // parsed because PackScreen keeps it as a String.
        assertEquals(f.mDetailAdapter.getCount(), Db.getFlightLogSQL().getFlightLogPoints(planId).size());

        // getView builds a fresh row for index 1, and clicking it asks for the edit dialog. Idling
        // the main looper commits the fragment transaction before the dialog is looked up by its
        // tag.
        f.mDetailAdapter.getView(1, null, f.mDetailListView).performClick();
        ShadowLooper.idleMainLooper();
        EditLogPointDialogFragment edit = (EditLogPointDialogFragment) f.getParentFragmentManager().findFragmentByTag(EditLogPointDialogFragment.TAG);
        edit.mEdTimeAtWaypoint.setText("10:25");
        edit.mEdFuelRemaining.setText("31");
        edit.mEdRemarks.setText("over the lake");
        // The positive button applies the three fields. Idling again lets the save and the list
        // update run.
        edit.mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The reference is kept so the wait below can see the adapter swap in a new object once
        // the reload lands.
        FlightLogPoint edited = f.mDetailAdapter.getPoints().get(1);
        f.onRefresh(true); // the server's points replace the stored ones, keeping what was filled in
        assertTrue(MainScreen.await(() -> f.mDetailAdapter.getPoints().get(1) != edited));
        // The same values are checked on the row shown in the list and on the row read back from
        // the database.
        for (FlightLogPoint saved : new FlightLogPoint[]{f.mDetailAdapter.getPoints().get(1), Db.getFlightLogSQL().getFlightLogPoints(planId).get(1)}) {
            assertEquals("10:25", saved.getActualTimeAtWaypoint());
            assertEquals("31", saved.getActualFuelRemaining());
            assertEquals("over the lake", saved.getRemark());
        }
    }

    @Test
    public void editDialogReCreatedByTheSystemClosesItself() throws Exception {
        FlightLogBasicFragment f = fragment(openNavLog());
        f.mDetailAdapter.getView(1, null, f.mDetailListView).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity, so the lookup must go through the new
        // activity's fragment manager.
        controller.recreate(); // the device rotates while the dialog is open
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(EditLogPointDialogFragment.TAG));
    }

    @Test
    public void logPdfIsSavedToThePackAndShared() throws Exception {
        FlightLogActivity log = openNavLog();
        shadowOf(log).clickMenuItem(R.id.menu_flight_log_save); // the device reports no free space
        String noSpace = log.getString(R.string.msg_not_enough_free_space);
        assertTrue(MainScreen.await(() -> noSpace.equals(ShadowToast.getTextOfLatestToast())));
        // A refused save adds no document to the pack.
        assertTrue(Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId).isEmpty());

        // Registers 100000 blocks with 50000 free and 50000 available for the app's storage path,
        // which gives the save room to proceed.
        ShadowStatFs.registerStats(Utils.getStorage(), 100_000, 50_000, 50_000);
        shadowOf(log).clickMenuItem(R.id.menu_flight_log_save);
        // The saved dialog marks a finished save. The id of the last e-flight-log document must
        // then appear in the pack JSON held by the server.
        assertTrue(MainScreen.await(() -> log.getSupportFragmentManager().findFragmentByTag(SavedNFLDialogFragment.TAG) != null));
        String first = Db.getBriefingPackDocsSQL().getLastEFlightLogDocId(PackScreen.planId);
        assertTrue(PackScreen.packOnServer().contains("\"doc_id\":\"" + first + "\""));

        shadowOf(log).clickMenuItem(R.id.menu_flight_log_save); // a new save replaces the earlier log
        // A lambda can capture only effectively final locals, so the id it reads is stored in the
        // array.
        String[] last = new String[1]; // set once the earlier log is gone
        // The wait ends when the last id is set and differs from the first save's id.
        assertTrue(MainScreen.await(() -> (last[0] = Db.getBriefingPackDocsSQL().getLastEFlightLogDocId(PackScreen.planId)) != null && !last[0].equals(first)));
        List<PlanDoc> docs = Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId);
        // One document is left, so the second save replaced the first instead of adding to it.
        assertEquals(1, docs.size());
        assertTrue(new File(docs.get(0).getFilePath()).length() > 0);
        assertEquals(last[0], docs.get(0).getDocId());
        assertTrue(PackScreen.packOnServer().contains("\"doc_id\":\"" + last[0] + "\""));
        assertFalse(PackScreen.packOnServer().contains("\"doc_id\":\"" + first + "\""));

        shadowOf(log).clickMenuItem(R.id.menu_flight_log_share);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = PackScreen.started(log, i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM Uri resolves through the content resolver to a non-empty file.
        assertTrue(log.getContentResolver().openInputStream(pdf).readAllBytes().length > 0);
    }
}
