/*
 * Sends ATS messages through the app's filing code and checks the text the server receives. A
 * filed plan is delayed from the delay dialog, whose finish event the Listener queues. It is then
 * departed and closed by requests run directly through FileJob, each checked against the server's
 * last message. Other tests check buildRequest fields for a fixed instant, and complete a draft
 * through the pack's completed dialog, where a landing before take-off is refused and a corrected
 * take-off is accepted. The last test checks the bounds of validateTimes. The listener is
 * registered inside the first test and unregistered after each test.
 */
package com.DradeNor.activity.briefing;

import static org.junit.Assert.assertEquals;
import com.DradeNor.activity.main.MainScreen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.plans.PlansFragment;
import com.DradeNor.database.Db;
import com.DradeNor.dialogs.DialogManager;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import apinew.events.FileFlightPlanFinishedEvent;
import apinew.jobs.FileJob;
import apinew.jobs.plans.AbstractPlansJob;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;
import lorrevio.App;
import screens.Flights.DelayDialogFragment;
import screens.Flights.SaveAsHistoricUtils;
import stubs.server.Server;

/** A plan is filed, then delayed from the status dialog, departed and closed; each sends its ATS message. A draft is completed as a past flight. */
@RunWith(RobolectricTestRunner.class)
public class FlightStatusMessagesTest {

    /**
     * Collects FileFlightPlanFinishedEvent posts from EventBus in a blocking queue, so the test
     * thread can wait for the filing result with a timeout.
     */
    public static class Listener {
        final BlockingQueue<FileFlightPlanFinishedEvent> events = new LinkedBlockingQueue<>();

        @Subscribe
        public void onEvent(FileFlightPlanFinishedEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void leaveEarlierTests() {
        MainScreen.leaveEarlierTests();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    /**
     * Formats in GMT with a US locale, so the text matches the UTC fields of ATS messages whatever
     * the default zone is. For example, HHmm at 22:13Z gives 2213.
     */
    private static String utc(String pattern, Calendar time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(time.getTime());
    }

    private static String lastAtsMessage() {
        // Throws if the server has recorded no ATS message yet.
        List<String> ats = Server.atsMessages();
        return ats.get(ats.size() - 1);
    }

    private static void send(ApiFileRequest request) throws Exception {
        // Runs the request on the test thread through onExecuteRequest and requires a success
        // status.
        assertTrue(new FileJob(request).onExecuteRequest().getStatus().isSuccess());
    }

    @Test
    public void filedPlanIsDelayedDepartedAndClosed() throws Exception {
        // Uses its own account and plan; the aircraft string must follow the message type in each
        // message.
        StandInAccount account = new StandInAccount();
        String aircraft = account.aircraft();
        String planId = account.createPlan();

        send(new ApiFileFPLRequest.FPLRequestBuilder(planId).filingType(ApiFileRequest.FILING_TYPE.normal).build());
        assertTrue(lastAtsMessage().startsWith("(FPL-" + aircraft));

        // Delay from the briefing pack's dialog: it opens on the current time and sends a DLA.
        EventBus.getDefault().register(listener);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogManager.showDelayDialog(fm, planId, BriefingPackFragment.ACTION_DELAY);
        // Commits the show, so the dialog can be found by its tag.
        fm.executePendingTransactions();
        DelayDialogFragment dialog = (DelayDialogFragment) fm.findFragmentByTag("delaydialog");
        // The expected EOBT comes from the dialog's own mTime, so it matches whatever minute the
        // dialog opened on.
        String newEobt = utc("HHmm", dialog.mTime);
        dialog.getDialog().findViewById(R.id.dlg_delay_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // poll returns null after 20 seconds without an event, and the chained call then throws.
        assertTrue(listener.events.poll(20, TimeUnit.SECONDS).getApiResponseFile().getStatus().isSuccess());
        // Expected DLA: aircraft, EGLL with the new EOBT, EGKK, and the date of flight as yyMMdd.
        assertEquals("(DLA-" + aircraft + "-EGLL" + newEobt + "-EGKK-DOF/" + utc("yyMMdd", dialog.mTime) + ")", lastAtsMessage());

        Calendar departed = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // DEP and ARR are built and sent directly with the same instant. ARR lists the departure
        // and destination, then the time.
        send(DelayDialogFragment.buildRequest(planId, BriefingPackFragment.ACTION_DEPART, departed, ApiFileRequest.FILING_TYPE.normal));
        assertTrue(lastAtsMessage().startsWith("(DEP-" + aircraft + "-EGLL" + utc("HHmm", departed)));
        send(DelayDialogFragment.buildRequest(planId, BriefingPackFragment.ACTION_CLOSE, departed, ApiFileRequest.FILING_TYPE.normal));
        assertEquals("(ARR-" + aircraft + "-EGLL-EGKK" + utc("HHmm", departed) + ")", lastAtsMessage());
    }

    @Test
    public void forwardCarriesTheNewDateAndEobt() {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        time.setTimeInMillis(1_700_000_000_000L); // 2023-11-14 22:13Z
        ApiFileRequest fwd = DelayDialogFragment.buildRequest("7", BriefingPackFragment.ACTION_FWD, time, ApiFileRequest.FILING_TYPE.test);
        assertEquals(ApiFileRequest.CMD.FWD, fwd.getCmd());
        // From the instant in UTC, FWD gets dof 231114 and eobt 2213. ARR instead keeps time as
        // the epoch milliseconds in a string.
        assertEquals("231114", fwd.dof);
        assertEquals("2213", fwd.eobt);
        assertEquals(ApiFileRequest.FILING_TYPE.test, fwd.filing_type);
        ApiFileRequest arr = DelayDialogFragment.buildRequest("7", BriefingPackFragment.ACTION_CLOSE, time, ApiFileRequest.FILING_TYPE.normal);
        assertEquals(ApiFileRequest.CMD.ARR, arr.getCmd());
        assertEquals("1700000000000", arr.time);
    }

    private static Calendar utcAt(long millis) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        time.setTimeInMillis(millis);
        return time;
    }

    /** Picks a time in the status dialog's time picker that the field opens, as the user would. */
    private static void pick(DelayDialogFragment dialog, int field, Calendar time) {
        // Clicking the field opens the picker. Pending transactions are run, so the picker is the
        // latest dialog before its time is set and confirmed.
        dialog.getDialog().findViewById(field).performClick();
        dialog.getParentFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject onServer(String planId) throws Exception {
        // Reads the server's current copy of the plan.
        return MainScreen.account.post("api/plan/list", "{\"id\":\"" + planId + "\"}", null).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void completedDraftIsLoggedAsAPastFlight() throws Exception {
        MainActivity main = MainScreen.start();
        // EOBT an hour ago, take-off 40 and landing 5 minutes ago; the pickers keep today's date, so not before 00:00 UTC
        long now = System.currentTimeMillis(), midnight = now - now % 86_400_000L;
        Calendar eobt = utcAt(now - 3_600_000L), takeOff = utcAt(Math.max(now - 2_400_000L, midnight)), landing = utcAt(Math.max(now - 300_000L, midnight));
        String planId = MainScreen.account.createPlan();
        JsonObject draft = onServer(planId);
        draft.addProperty("adep", "EGKK");
        draft.addProperty("ades", "LFAT");
        // EOBT and date of flight come from the same instant, so they agree even when that instant
        // is yesterday.
        draft.addProperty("eobt", utc("HHmm", eobt));
        draft.addProperty("dof", utc("yyMMdd", eobt));
        MainScreen.account.post("api/plan/edit", draft.toString(), null);
        App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.DRAFTS, 0);
        assertTrue(MainScreen.await(() -> Db.getFlightPlanSQL().getFlightPlan(planId, MainScreen.account.email) != null));
        main.open_bp_by_pk(Db.getFlightPlanSQL().getFlightPlan(planId, MainScreen.account.email).getPk());
        ShadowLooper.idleMainLooper();
        FragmentManager fm = main.getSupportFragmentManager();
        ((BriefingPackFragment) fm.findFragmentById(R.id.act_main_frg_placeholder)).mTvCompleted.performClick();
        fm.executePendingTransactions();
        DelayDialogFragment dialog = (DelayDialogFragment) fm.findFragmentByTag("delaydialog");

        // a landing before the take-off is refused and sends nothing
        pick(dialog, R.id.dlg_delay_date, utcAt(landing.getTimeInMillis() + 60_000L));
        pick(dialog, R.id.dlg_delay_time, landing);
        dialog.getDialog().findViewById(R.id.dlg_delay_send).performClick();
        // A refusal shows a toast, keeps the dialog open and leaves the server status as draft.
        assertEquals(main.getString(R.string.msg_historic_landing_before_take_off), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("draft", onServer(planId).get("status").getAsString());

        // Only the take-off is corrected; the landing picked before is kept.
        pick(dialog, R.id.dlg_delay_date, takeOff);
        dialog.getDialog().findViewById(R.id.dlg_delay_send).performClick();
        assertTrue(MainScreen.await(() -> Db.getFlightsListSQL().getFlightsByType(AbstractPlansJob.Type.HISTORIC, MainScreen.account.email)
                .stream().anyMatch(p -> planId.equals(p.getPlId()))));
        // After a successful save, the placeholder shows the plans list.
        assertTrue(fm.findFragmentById(R.id.act_main_frg_placeholder) instanceof PlansFragment);
        JsonObject flown = onServer(planId); // DEP and ARR went on after the silent track FPL
        assertEquals("arrived", flown.get("stage").getAsString());
        // atot and atoa are the picked times as HHmm in UTC.
        assertEquals(utc("HHmm", takeOff), flown.get("atot").getAsString());
        assertEquals(utc("HHmm", landing), flown.get("atoa").getAsString());
    }

    @Test
    public void completedTimesAreCheckedAgainstEobtAndNow() {
        Calendar eobt = utcAt(1_700_000_000_000L), now = utcAt(1_700_003_600_000L); // 22:13Z and 23:13Z
        // The landing, at 1_699_999_000_000, is 16 min 40 s before EOBT, so it gets the
        // landing-before-EOBT result.
        assertEquals(SaveAsHistoricUtils.RESULT_IN_VALID_LANDING_BEFORE_EOBT, SaveAsHistoricUtils.validateTimes(eobt, utcAt(1_699_998_000_000L), utcAt(1_699_999_000_000L), now));
        // A landing 600,000 ms after now, exactly 10 minutes, is already refused. One second less,
        // on the next line, is valid.
        assertEquals(SaveAsHistoricUtils.RESULT_INVALID_MORE_THAN_10_MINS_IN_FUTURE, SaveAsHistoricUtils.validateTimes(eobt, eobt, utcAt(1_700_004_200_000L), now));
        assertEquals(SaveAsHistoricUtils.RESULT_VALID, SaveAsHistoricUtils.validateTimes(eobt, eobt, utcAt(1_700_004_199_000L), now));
    }
}
