package com.DradeNor.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.data.ui.DataActivity;
import com.DradeNor.activity.data.ui.DataFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** J1: the Data screen needs the data product (99016); the unpaid account is refused with a message, a paying one lists the files and updates them. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Test
    public void dataUpdateNeedsTheDataProduct() throws Exception {
        MainActivity main = MainScreen.start();
        main.actionOpenData();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()).getComponent() == null) ;
        DataActivity activity = Robolectric.buildActivity(DataActivity.class, next).setup().get();
        DataFragment data = (DataFragment) activity.getSupportFragmentManager().findFragmentByTag(DataFragment.TAG);
        String failed = activity.getString(R.string.msg_data_error_during_update);
        assertTrue(MainScreen.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(data.getDataList().isEmpty());

        Server.markPaid(MainScreen.account.email, FetchDataStateJob.DATA_UPDATE_PRODUCT_SKU);
        data.onRefresh();
        RecyclerView rows = data.getView().findViewById(R.id.frg_data_rv_list);
        // the rows are inflated by the adapter (with the application context) once the list arrives
        assertTrue(MainScreen.await(() -> rows.getChildCount() > 0));
        assertTrue(data.getDataList().stream().anyMatch(m -> "airways.mbtiles.zip".equals(m.getFileName())));
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.item_data_update_tv_name)).getText().length() > 0);
        assertTrue(data.mTvAiracVersionServer.getText().toString().contains("AIRAC"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data.mFab.performClick(); // update all
        assertEquals(DataView.STATE_UPDATE_RUNNING, data.mState);
        Intent update;
        while (!"DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD".equals((update = shadowOf(activity.getApplication()).getNextStartedService()).getAction())) ;
        assertEquals(123456L, update.getLongExtra("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", 0));
    }
}
