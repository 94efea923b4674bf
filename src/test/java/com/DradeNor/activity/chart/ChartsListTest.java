/*
 * Drives the charts list opened from the main activity's drawer and reads its state back through
 * the adapter's private item list. names renders that list as a string the tests compare: + marks
 * purchased, and @on or @off gives a downloaded chart's active flag. row and click bind a real
 * view holder for one chart and click it. startDownload grants storage permissions, registers free
 * space, confirms the action dialog and hands the queued service intents to
 * NotificationDownloadService by hand, because Robolectric only records started services. The
 * tests cover purchases and refresh, the card payment page, toggling a downloaded chart and
 * deleting it.
 */
package com.DradeNor.activity.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.NotificationDownloadService;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.webview.PageViewDialogFragment;

import com.birbit.android.jobqueue.JobStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import lorrevio.App;
import stubs.server.Server;
import utils.CommonUrls;
import utils.Utils;

/** The charts list opened from the drawer, against the stand-in's chart products 20 (paid) and 21. */
@RunWith(RobolectricTestRunner.class)
public class ChartsListTest {

    /**
     * Skips started intents without a component, such as implicit ones, until it finds the
     * explicit intent for the list. An empty queue makes getNextStartedActivity return null, which
     * throws there. The activity is built from that intent with the purchased-only extra added.
     */
    public static MapsListActivity open(MainActivity main, boolean purchasedOnly) throws Exception {
        main.actionOpenChartsList();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()).getComponent() == null) ;
        assertEquals(MapsListActivity.class.getName(), next.getComponent().getClassName());
        MapsListActivity list = Robolectric.buildActivity(MapsListActivity.class,
                next.putExtra(MapsListActivity.BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED, purchasedOnly)).setup().get();
        // The adapter and its items fill in asynchronously, so the list is only returned once both
        // exist; otherwise the assertion fails the caller.
        assertTrue(MainScreen.await(() -> list.mAdapter != null && items(list).size() > 0));
        return list;
    }

    public static List<ShopItemState> items(MapsListActivity list) {
        // Reads the adapter's private mShopItemList by reflection, so renaming that field breaks
        // every test that uses items or names.
        return ReflectionHelpers.getField(list.mAdapter, "mShopItemList");
    }

    public static String names(MapsListActivity list) {
        // Example: a purchased, downloaded, inactive UK chart followed by an unpurchased France
        // chart gives "UK VFR chart+@off, France VFR chart".
        return items(list).stream().map(i -> i.getName() + (i.isPurchased() ? "+" : "") + (i.isDownloaded() ? (i.isActive() ? "@on" : "@off") : ""))
                .collect(Collectors.joining(", "));
    }

    /** The row of the named chart, bound as the list shows it. */
    public static View row(MapsListActivity list, String name) {
        // Throws IndexOutOfBoundsException if no chart has that name.
        int i = 0;
        while (!items(list).get(i).getName().equals(name)) i++;
        // Adapter positions run two ahead of the item list, so item i is bound at i + 2; position
        // 0 is the Air BP row clicked in the toggle test. The holder is created and bound
        // directly, without any RecyclerView layout pass.
        RecyclerView.ViewHolder row = list.mAdapter.createViewHolder(new FrameLayout(list), list.mAdapter.getItemViewType(i + 2));
        list.mAdapter.bindViewHolder(row, i + 2);
        return row.itemView;
    }

    /** Clicks the row of the named chart as the user would. */
    public static void click(MapsListActivity list, String name) {
        row(list, name).findViewById(R.id.item_charts_list_root).performClick();
    }

    /** Hands the intents the app sent to the download service to it, as Android would. */
    public static void runDownloadService(Activity screen) {
        // A fresh service instance for each call. Every started intent is drained; those aimed at
        // NotificationDownloadService go to onStartCommand with start id 1, and the rest are
        // dropped.
        NotificationDownloadService service = Robolectric.buildService(NotificationDownloadService.class).create().get();
        for (Intent i; (i = shadowOf(screen.getApplication()).getNextStartedService()) != null; )
            if (NotificationDownloadService.class.getName().equals(i.getComponent().getClassName())) service.onStartCommand(i, 0, 1);
    }

    /** Starts the download of the named chart through its row, the confirm dialog and the download service. */
    public static void startDownload(MapsListActivity list, String name) {
        // The permissions and filesystem stats are in place before the click reaches the download
        // action.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Utils.getStorage(), 100000, 100000, 100000); // 390 MB free
        click(list, name);
        // Confirms the dialog that the row click left in mActionDialog.
        list.mActionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runDownloadService(list);
    }

    private static void download(MapsListActivity list, String name) throws Exception {
        startDownload(list, name);
        // Done once the chart shows as purchased, downloaded and active.
        assertTrue(MainScreen.await(() -> names(list).contains(name + "+@on")));
    }

    @Test
    public void listShowsChartsAndRefreshFetchesPurchases() throws Exception {
        // The account starts with 1020 paid, the UK chart's id in the assertions below.
        MainActivity main = MainScreen.start("1020");
        // the list and its refresh wait for the start's fetch of the products
        JobStatus[] fetch = new JobStatus[1];
        // Polls the fetch-chart-list job until the job manager reports it UNKNOWN, which the test
        // takes to mean the fetch has finished. The one-element array carries the callback's value
        // out of the lambda.
        assertTrue(MainScreen.await(() -> {
            App.getJobManager().getJobStatus(App.getJobManager().getFetchChartListJobId(), s -> fetch[0] = s);
            return fetch[0] == JobStatus.UNKNOWN;
        }));
        MapsListActivity purchased = open(main, true);
        assertEquals("UK VFR chart+", names(purchased));
        purchased.finish();

        MapsListActivity list = open(main, false);
        // The full list holds both charts, with only the first one purchased.
        assertTrue(MainScreen.await(() -> names(list).equals("UK VFR chart+, France VFR chart")));
        Server.markPaid(MainScreen.account.email, "1021");
        shadowOf(list).clickMenuItem(R.id.menu_charts_list_refresh);
        // After 1021 is marked paid and the list is refreshed, both charts are purchased; the
        // pattern accepts either order.
        assertTrue(MainScreen.await(() -> names(list).matches("(UK|France) VFR chart\\+, (UK|France) VFR chart\\+")));
    }

    @Test
    public void buyOpensTheCardPaymentPage() throws Exception {
        MapsListActivity list = open(MainScreen.start(), false);
        // Clicking an unpurchased chart opens a web page dialog rather than starting a download.
        click(list, "France VFR chart");
        PageViewDialogFragment[] page = new PageViewDialogFragment[1];
        assertTrue(MainScreen.await(() -> (page[0] = (PageViewDialogFragment) list.getSupportFragmentManager().findFragmentByTag(PageViewDialogFragment.TAG)) != null
                && page[0].getView() != null));
        WebView web = page[0].getView().findViewById(R.id.fragment_web_view);
        // The page URL is the products base with product id 21, the card payment method and GBP
        // currency appended.
        String url = CommonUrls.remote_credits_products + "21&pmethod=card&usr_currency=gbp";
        assertTrue(MainScreen.await(() -> url.equals(shadowOf(web).getLastLoadedUrl())));
        // The same URL is fetched over HTTP to check that the served page names the chart and its
        // price.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("France VFR chart") && html.contains("£29"));
    }

    @Test
    public void downloadedChartIsHiddenFromTheMapAndToggles() throws Exception {
        MapsListActivity list = open(MainScreen.start("1020"), false);
        download(list, "UK VFR chart");
        // Clicking a downloaded chart toggles its active flag, both in the list and in the charts
        // table.
        click(list, "UK VFR chart");
        assertTrue(MainScreen.await(() -> names(list).contains("UK VFR chart+@off")));
        assertFalse(Db.getChartsSQL().getChartsByProductId(20).get(0).isActive());
        click(list, "UK VFR chart");
        assertTrue(MainScreen.await(() -> names(list).contains("UK VFR chart+@on")));
        // The item reuses product 20 with content id 999014, so the assertion below shows product
        // 20's stored chart stays active after the call.
        ShopItemState baseMap = new ShopItemState(20, "999014", "Base map", "", "", "", "charts", false, "", 0, 0, 0,
                MainScreen.account.email, true, 0, 0, false, true, "365");
        list.mPresenter.onToggleActivate(baseMap, false); // the base map can't be switched off
        assertTrue(Db.getChartsSQL().getChartsByProductId(20).get(0).isActive());

        // Position 0, ahead of the charts, is the Air BP row. Clicking it sets
        // KEY_BOOLEAN_AIR_BP_ON in the preferences getPreference(19) returns, and the presenter
        // reports it on.
        RecyclerView.ViewHolder airBp = list.mAdapter.createViewHolder(new FrameLayout(list), list.mAdapter.getItemViewType(0));
        list.mAdapter.bindViewHolder(airBp, 0);
        airBp.itemView.performClick();
        assertTrue(SharedPreferencesManager.getInstance(list).getPreference(19).getBoolean("KEY_BOOLEAN_AIR_BP_ON", false));
        assertTrue(list.mPresenter.getAirBpOn());
    }

    @Test
    public void deleteModeDeletesTheChartFiles() throws Exception {
        MapsListActivity list = open(MainScreen.start("1020"), false);
        download(list, "UK VFR chart");
        String contentId = Db.getChartsSQL().getChartsByProductId(20).get(0).getContentId();
        // The chart's tiles file lives at storage root + maps path + content id + .mbtiles.
        File file = new File(Utils.getStorage() + CommonUrls.localPathMaps + contentId + ".mbtiles");
        assertTrue(file.exists());

        shadowOf(list).clickMenuItem(R.id.menu_charts_list_delete);
        // Delete mode narrows the list to downloaded charts, leaving only the UK chart here.
        assertTrue(MainScreen.await(() -> list.mPresenter.isDeleteMode() && names(list).equals("UK VFR chart+@on")));
        click(list, "UK VFR chart");
        // The action mode callback is invoked directly with the delete item, as a tap on it would.
        list.mActionModeCallback.onActionItemClicked(list.mActionMode, list.mActionMode.getMenu().findItem(R.id.menu_charts_list_action_mode_delete));
        // in delete mode the delete action asks to confirm
        list.mActionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the file and the chart's database row go. The list then returns to both charts,
        // with UK purchased but no longer downloaded.
        assertTrue(MainScreen.await(() -> !file.exists() && Db.getChartsSQL().getChartsByProductId(20).isEmpty()));
        assertTrue(MainScreen.await(() -> names(list).equals("UK VFR chart+, France VFR chart")));
    }
}
