package com.DradeNor.activity.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apinew.rest.model.ApiResponseDataUpdateList;
import stubs.server.Server;

/** J1: the AIRAC data list needs the data product (99016); the unpaid account is refused, a paying one gets the files. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Test
    public void dataUpdateNeedsTheDataProduct() throws Exception {
        StandInAccount account = new StandInAccount();
        ApiResponseDataUpdateList refused = new FetchDataStateJob(true).doWork();
        assertFalse(refused.getStatus().isSuccess());
        assertNull(refused.productListData);

        Server.markPaid(account.email, FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        ApiResponseDataUpdateList list = new FetchDataStateJob(true).doWork();
        assertTrue(list.productListData.stream().anyMatch(m -> "airways.mbtiles.zip".equals(m.getFileName())));
        assertTrue(list.getAiracVersion().contains("\nAIRAC"));
    }
}
