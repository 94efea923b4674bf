package com.DradeNor.activity.briefing;

import static org.junit.Assert.assertEquals;
import com.DradeNor.activity.main.MainScreen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.dialogs.DialogManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;
import screens.Flights.DelayDialogFragment;
import stubs.server.Server;

/** D7 and D9: a plan is filed, then delayed from the status dialog, departed and closed; each sends its ATS message. */
@RunWith(RobolectricTestRunner.class)
public class FlightStatusMessagesTest {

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

    private static String utc(String pattern, Calendar time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(time.getTime());
    }

    private static String lastAtsMessage() {
        List<String> ats = Server.atsMessages();
        return ats.get(ats.size() - 1);
    }

    private static void send(ApiFileRequest request) throws Exception {
        assertTrue(new FileJob(request).onExecuteRequest().getStatus().isSuccess());
    }

    @Test
    public void filedPlanIsDelayedDepartedAndClosed() throws Exception {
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
        fm.executePendingTransactions();
        DelayDialogFragment dialog = (DelayDialogFragment) fm.findFragmentByTag("delaydialog");
        String newEobt = utc("HHmm", dialog.mTime);
        dialog.getDialog().findViewById(R.id.dlg_delay_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.events.poll(20, TimeUnit.SECONDS).getApiResponseFile().getStatus().isSuccess());
        assertEquals("(DLA-" + aircraft + "-EGLL" + newEobt + "-EGKK-DOF/" + utc("yyMMdd", dialog.mTime) + ")", lastAtsMessage());

        Calendar departed = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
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
        assertEquals("231114", fwd.dof);
        assertEquals("2213", fwd.eobt);
        assertEquals(ApiFileRequest.FILING_TYPE.test, fwd.filing_type);
        ApiFileRequest arr = DelayDialogFragment.buildRequest("7", BriefingPackFragment.ACTION_COMPLETED, time, ApiFileRequest.FILING_TYPE.normal);
        assertEquals(ApiFileRequest.CMD.ARR, arr.getCmd());
        assertEquals("1700000000000", arr.time);
    }
}
