/*
 * Uploads a document while offline and again once online, through the real screens. WorkManager is
 * started before the test and its delegate cleared after it. The pack is opened through
 * PackScreen, the network is removed while a photo is uploaded, and the activity is restarted on
 * Wi-Fi. The document must first be kept locally as not synced, then marked synced with a server
 * doc id that the server's pack listing contains.
 */
package com.DradeNor.activity.briefing.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.impl.WorkManagerImpl;

import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocSuccessFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.PlanDoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** A photo picked while offline is kept for later and sent when MainActivity starts again on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class OfflineUploadTest {

    @Before
    public void setUp() {
        UploadDocumentTest.startWorkManager();
    }

    @After
    public void tearDown() {
        // Clearing the delegate keeps this test's WorkManager from reaching later tests.
        WorkManagerImpl.setDelegate(null);
    }

    private static List<PlanDoc> docs() {
        // Local rows for the plan that PackScreen.open created.
        return Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId);
    }

    @Test
    public void savedOfflineDocumentIsUploadedOnStart() throws Exception {
        MainActivity main = MainScreen.start();
        BriefingPackFragment bp = PackScreen.open(main);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device has no connection while the photo is uploaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        UploadDocumentTest.uploadPhoto(main, bp, "offline.png");
        // The success dialog appears although nothing has reached the server yet.
        assertTrue(MainScreen.await(() -> bp.getParentFragmentManager().findFragmentByTag(UploadDocSuccessFragment.TAG) != null));
        assertEquals(1, docs().size());
        assertEquals(PlanDoc.STATUS_NOT_SYNCED, docs().get(0).isSync());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The controller takes the activity back to started, with Wi-Fi now active.
        MainScreen.controller.pause().stop().restart();
        assertTrue(MainScreen.await(() -> docs().size() == 1 && docs().get(0).isSync() == 1));
        String docId = docs().get(0).getDocId();
        // A non-empty doc id shows the server assigned one, and the server's pack JSON must
        // contain it.
        assertFalse(docId.isEmpty());
        assertTrue(PackScreen.packOnServer().contains("\"doc_id\":\"" + docId + "\""));
    }
}
