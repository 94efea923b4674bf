/*
 * Runs InitJob through the app's background job manager, as on a fresh install, and checks that it
 * reports its progress over EventBus and leaves the airports table filled and the base map file
 * written. The nested Listener is registered before each test and unregistered after it. It queues
 * every status it receives, so the test thread can wait for the statuses in order, each with a
 * timeout.
 */
package com.DradeNor.activity.splash;

import static org.junit.Assert.assertEquals;
import com.DradeNor.activity.main.MainScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.DradeNor.database.Db;
import com.DradeNor.globe.wg.WGPathProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lorrevio.App;

/** The start job on a fresh install: it runs on the app's job manager and prepares the databases and the base map. */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    public static class Listener {
        /**
         * A blocking queue lets the test thread wait for statuses that EventBus delivers on
         * whichever thread posts them.
         */
        final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

        @Subscribe
        public void onEvent(InitJob.Companion.EventInitJob event) {
            statuses.add(event.getStatus());
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        MainScreen.leaveEarlierTests();
        // Registering before the job is queued means no status posted by the job can be missed.
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        Db.resetDbHelper();
    }

    @Test
    public void freshInstallIsPrepared() throws InterruptedException {
        App.getJobManager().addJobInBackground(new InitJob());
        // poll returns null after 20 seconds without an event, which fails the assertion instead
        // of hanging. Any status between 0 and 2 would be taken by the second poll and fail it.
        assertEquals(Integer.valueOf(0), listener.statuses.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(2), listener.statuses.poll(20, TimeUnit.SECONDS));
        // The data is checked only after the final status, so the job has finished writing.
        assertFalse(Db.getAirports().checkIsAirportsTableEmpty());
        assertTrue(new File(WGPathProvider.PATH_TO_WHITE_BASEMAP).length() > 0);
    }
}
