package com.DradeNor.activity.data;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.chart.ChartsListTest;
import com.DradeNor.activity.data.ui.DataActivity;
import com.DradeNor.activity.data.ui.DataFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import utils.Utils;

/** The data update as a paying pilot does it: drawer Data, then update all; the download manager's service installs the data. */
public final class DataScreen {
    private DataScreen() {}

    /** Opens the Data screen from the drawer. */
    public static DataFragment open(MainActivity main) {
        main.actionOpenData();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()).getComponent() == null) ;
        DataActivity activity = Robolectric.buildActivity(DataActivity.class, next).setup().get();
        return (DataFragment) activity.getSupportFragmentManager().findFragmentByTag(DataFragment.TAG);
    }

    /** Opens the Data screen, taps update all and runs the download service until the AIRAC data is installed. */
    public static void updateAll(MainActivity main) throws Exception {
        Application app = main.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Utils.getStorage(), 100_000, 100_000, 100_000); // 390 MB free
        DataFragment data = open(main);
        RecyclerView rows = data.getView().findViewById(R.id.frg_data_rv_list); // rows inflate with the application context
        if (!MainScreen.await(() -> rows.getChildCount() > 0)) throw new AssertionError("no data list");
        data.mFab.performClick();
        ChartsListTest.runDownloadService(main);
        if (!MainScreen.await(() -> AiracUtils.isDataInstalled(app) && !AbstractDownloadService.isRunning(200))) throw new AssertionError("no data");
    }
}
