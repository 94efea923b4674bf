package com.DradeNor.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.chart.ChartsListTest;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.data.ui.DataFragment;
import com.DradeNor.activity.data.ui.SpinningFloatingActionButton;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Server;
import utils.Utils;

/** The Data screen needs the data product (99016); the unpaid account is refused with a message, a paying one's "update all" installs the files and user waypoints. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Test
    public void dataUpdateNeedsTheDataProduct() throws Exception {
        MainActivity main = MainScreen.start();
        StandInAccount account = MainScreen.account;
        DataFragment data = DataScreen.open(main);
        String failed = main.getString(R.string.msg_data_error_during_update);
        assertTrue(MainScreen.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(data.getDataList().isEmpty());

        Server.markPaid(account.email, FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        account.portal("waypoints", "name=HOME1&lat=51.2&lon=-0.3");
        account.portal("waypoints", "name=HOME2&lat=51.4&lon=0.1");
        DataScreen.updateAll(main);
        List<Location> ul9 = Db.getAirways().getAirwayPoints("UL9 GB"); // OCK DET DVR KOK
        assertEquals(4, ul9.size());
        assertEquals(2.6528, ul9.get(3).getLongitude(), 1e-9);
        assertEquals(2, Db.getUserWaypointsSQL().searchUserWaypoint("HOME").size());
        assertFalse(Db.getSidStarSQL().getSidsStarsByAirportUrn("EGKK").isEmpty());
    }

    /** A spinning button built in code has no background drawable; in progress it still draws. */
    @Test
    public void spinningButtonWithoutBackgroundDrawsInProgress() {
        SpinningFloatingActionButton button = new SpinningFloatingActionButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        button.layout(0, 0, 56, 56);
        button.setInProgress(true);
        button.draw(new Canvas(Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888)));
        button.setInProgress(false);
    }

    /** A spinning button taken out of its window stops spinning, and spins again when put back still in progress. */
    @Test
    public void spinningButtonStopsWhileDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpinningFloatingActionButton button = new SpinningFloatingActionButton(new ContextThemeWrapper(activity, R.style.AppTheme));
        activity.setContentView(button);
        button.setInProgress(true);
        ValueAnimator spinning = button.mRotationAnimator;
        ViewGroup content = (ViewGroup) button.getParent();
        content.removeView(button);
        assertFalse(spinning.isRunning());
        content.addView(button);
        assertTrue(button.mRotationAnimator.isRunning());
    }

    /** A full update started with nothing left outdated (as the missing-data prompt starts it) is recorded as a successful update. */
    @Test
    public void updateWithNothingOutdatedSucceeds() throws Exception {
        MainActivity main = MainScreen.start(FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        DataScreen.updateAll(main);
        DataUpdate.setLastScheduledDataUpdateWasSuccessful(main, false); // as after an earlier failed update
        DM.executeUpdateDataTask(main);
        ChartsListTest.runDownloadService(main);
        assertTrue(MainScreen.await(() -> DataUpdate.isLastScheduledDataUpdateWasSuccessful(main)));
    }

    /** A data file whose download breaks off fails "update all", which then ends, though the files queued after it never ran. */
    @Test
    public void failedUpdateEnds() throws Exception {
        MainActivity main = MainScreen.start(FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Utils.getStorage(), 100_000, 100_000, 100_000); // 390 MB free
        DataFragment data = DataScreen.open(main);
        RecyclerView rows = data.getView().findViewById(R.id.frg_data_rv_list);
        assertTrue(MainScreen.await(() -> rows.getChildCount() > 0));
        Server.cutDownloads(100, new CountDownLatch(0));
        try {
            data.mFab.performClick();
            ChartsListTest.runDownloadService(main);
            assertTrue(MainScreen.await(() -> !AbstractDownloadService.isRunning(TaskTypes.UPDATE_DATA)));
        } finally {
            Server.cutDownloads(0, null);
        }
    }

    /** The access token runs out as each data file's download starts: the 403 is answered with a refresh and a new request. */
    @Test
    public void updateAllRefreshesATokenThatExpiresDuringTheUpdate() throws Exception {
        MainActivity main = MainScreen.start(FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        AtomicInteger expired = new AtomicInteger();
        PrintStream log = ShadowLog.stream;
        // DataTask logs this line on its own thread just before it requests the file
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("starting downloading: ")) { Server.expireAccessTokens(); expired.incrementAndGet(); }
            }
        };
        try {
            DataScreen.updateAll(main);
        } finally {
            ShadowLog.stream = log;
        }
        assertTrue(expired.get() > 0);
        assertEquals(4, Db.getAirways().getAirwayPoints("UL9 GB").size());
        assertFalse(Db.getSidStarSQL().getSidsStarsByAirportUrn("EGKK").isEmpty());
    }
}
