/*
 * Tests the autoroute button on the quick-file chart tab. For an account with days left before
 * expiry, the autorouter dialog fills QuickFileModel's results. A tapped row writes its route to
 * the chart field and to PlanDraft, and the shared shimmer animator is released afterwards and
 * when the activity is destroyed. Other tests check the refusal message for an account with no
 * days left and the level text FlightLevelAdjuster produces. Form setup and dialog lookup reuse
 * QuickFileFilingTest's static helpers. Before each test, a new WorkManager is bound to that
 * test's application.
 */
package com.DradeNor.activity.quickfile;

import static com.DradeNor.activity.quickfile.QuickFileFilingTest.dialog;
import static com.DradeNor.activity.quickfile.QuickFileFilingTest.openFilled;
import static com.DradeNor.activity.quickfile.QuickFileFilingTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.quickfile.autorouter.AutorouterDialog;
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel;
import com.DradeNor.activity.quickfile.autorouter.adapter.FlightItemViewHolder;
import com.DradeNor.activity.quickfile.chart.QuickFileChartFragment;
import com.DradeNor.activity.quickfile.chart.views.ShimmerImageButton;
import com.DradeNor.activity.quickfile.root.FlightLevelAdjuster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executors;

import utils.UserInfo;

/** Autoroute from the chart tab: the workers poll the stand-in's autorouter job and the pilot picks a route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutorouteTest {

    @Before
    public void freshWorkManager() {
        // WorkManager keeps its instance in statics across tests of this process; each test gets one for its own app
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Both statics are cleared, because initialize throws when an instance already exists.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        // A cached thread pool runs the workers on real threads, so the tests poll with await.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build());
    }

    @Test
    public void routesAreOfferedAndOneIsApplied() throws Exception {
        MainActivity main = MainScreen.start("99002");
        // Expiry information arrives asynchronously, so this waits for a positive day count before
        // pressing autoroute.
        assertTrue(MainScreen.await(() -> UserInfo.getInstance().expiredInDays() > 0));
        QuickFileChartFragment chart = openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT").mQuickFileChartFragment;
        chart.mBtnAutoroute.performClick();
        dialog(main, AutorouterDialog.class);
        // Results land in the shared model list while the dialog is open.
        assertTrue(MainScreen.await(() -> !QuickFileModel.getInstance().autorouterResults.isEmpty()));
        AutorouterItemModel offered = QuickFileModel.getInstance().autorouterResults.get(0);
        // The first offer is the direct route, DCT, with source DIRECT.
        assertEquals("DCT", offered.getRoute());
        assertEquals("DIRECT", offered.getSource());
        RecyclerView list = dialog(main, AutorouterDialog.class).findViewById(R.id.frg_dlg_autorouter_list);
        assertTrue(MainScreen.await(() -> {
            // The list is measured and laid out by hand at 1080 × 1600 on each poll, so the
            // adapter binds rows and position 0 gets a holder.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1600);
            return list.findViewHolderForAdapterPosition(0) instanceof FlightItemViewHolder;
        }));
        // Tapping the EET column applies that row's route.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_autorouter_col_eet).performClick();
        assertTrue(MainScreen.await(() -> chart.mEtRoute.getText().toString().equals(offered.getRoute())));
        // The draft singleton holds the same route as the field.
        assertEquals(offered.getRoute(), PlanDraft.getInstance().getRouteStr());
        // the routes button's shimmer stops with the job, and so does the animator it shares
        assertTrue(MainScreen.await(() -> ReflectionHelpers.getStaticField(ShimmerImageButton.class, "animator") == null));
    }

    @Test
    public void closingTheScreenFreesTheRoutesShimmer() throws Exception {
        MainActivity main = MainScreen.start();
        QuickFileChartFragment chart = openFilled(main, "EGKK", "LFAT", "DCT").mQuickFileChartFragment;
        chart.refreshRoutesButtonLoadingAnimation(true); // as while a job waits in the queue
        // Destroying the activity alone must clear the static animator, without the job finishing.
        MainScreen.controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getStaticField(ShimmerImageButton.class, "animator"));
    }

    @Test
    public void unpaidAccountIsRefused() throws Exception {
        MainActivity main = MainScreen.start();
        QuickFileChartFragment chart = openFilled(main, "EGKK", "LFAT", "DCT").mQuickFileChartFragment;
        // A default start gives an account with no days left, which is the refused case.
        assertTrue(UserInfo.getInstance().expiredInDays() <= 0);
        chart.mBtnAutoroute.performClick();
        String refusal = main.getString(R.string.lbl_autorouter_not_available);
        assertTrue(MainScreen.await(() -> showsText(main.getWindow().getDecorView(), refusal)));
        // The text is found by walking the whole decor view tree, and no autorouter dialog is
        // added.
        assertNull(shown(main, AutorouterDialog.class));
    }

    @Test
    public void levelSentToTheAutorouterIsBare() {
        // A045 and F350 lose their prefix, VFR falls back to the second argument, and M0100 passes
        // through unchanged.
        assertEquals("045", FlightLevelAdjuster.Companion.getFlightLevel("A045", "F080"));
        assertEquals("350", FlightLevelAdjuster.Companion.getFlightLevel("F350", "F080"));
        assertEquals("F080", FlightLevelAdjuster.Companion.getFlightLevel("VFR", "F080"));
        assertEquals("M0100", FlightLevelAdjuster.Companion.getFlightLevel("M0100", "F080"));
    }

    static boolean showsText(View v, String text) {
        // contentEquals compares against the CharSequence itself, so styled text also matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        // Depth-first search through view groups, which stops at the first match.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
