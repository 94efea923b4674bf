package com.DradeNor.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apinew.rest.model.ApiResponseDataUpdateList;
import stubs.server.Server;

/** J1: the AIRAC data list needs the data product (99016); the unpaid account is refused, a paying one's "update all" installs the files and user waypoints. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Test
    public void dataUpdateNeedsTheDataProduct() throws Exception {
        MainActivity main = MainScreen.start();
        StandInAccount account = MainScreen.account;
        ApiResponseDataUpdateList refused = new FetchDataStateJob(true).doWork();
        assertFalse(refused.getStatus().isSuccess());
        assertNull(refused.productListData);

        Server.markPaid(account.email, FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        ApiResponseDataUpdateList list = new FetchDataStateJob(true).doWork();
        assertTrue(list.productListData.stream().anyMatch(m -> "airways.mbtiles.zip".equals(m.getFileName())));
        assertTrue(list.getAiracVersion().contains("\nAIRAC"));

        account.portal("waypoints", "name=HOME1&lat=51.2&lon=-0.3");
        account.portal("waypoints", "name=HOME2&lat=51.4&lon=0.1");
        DataScreen.updateAll(main);
        List<Location> ul9 = Db.getAirways().getAirwayPoints("UL9 GB"); // OCK DET DVR KOK
        assertEquals(4, ul9.size());
        assertEquals(2.6528, ul9.get(3).getLongitude(), 1e-9);
        assertEquals(2, Db.getUserWaypointsSQL().searchUserWaypoint("HOME").size());
        assertFalse(Db.getSidStarSQL().getSidsStarsByAirportUrn("EGKK").isEmpty());
    }
}
