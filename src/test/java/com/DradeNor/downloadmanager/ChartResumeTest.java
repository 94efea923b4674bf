/*
 * Checks that a chart download can resume from the bytes already saved. The first test drives
 * ChartTask and ResumeChartTask directly against the local Server. It downloads the whole chart,
 * keeps its first half as a part file, resumes from a TaskState holding that size, and expects the
 * original bytes back; a chart with a different version must be refused. The second test does the
 * same through the charts list: Server.cutDownloads holds or truncates the served bytes, so the
 * row can be stopped, left paused and continued. The finished file is then compared with a fresh
 * full download. Both tests share request().
 */
package com.DradeNor.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.chart.ChartsListTest;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.activity.chart.utils.ShopItemUtils;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.tasks.chart.ChartTask;
import com.DradeNor.downloadmanager.tasks.chart.ChartsTaskConstants;
import com.DradeNor.downloadmanager.tasks.chart.ResumeChartTask;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import apinew.model.ProductContent;
import stubs.server.Server;
import utils.CommonUrls;
import utils.Utils;

/**
 * A chart download stopped half way resumes with "Range: bytes=N-" and completes the file; a changed chart version can't
 * resume. From the charts list: Stop in the row's dialog stops a running download; a download cut part way shows Paused and
 * the row's Continue resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartResumeTest {

    static Request request() {
        // Product id 20 in the extras matches the product asked for in the content query that both
        // tests post.
        Bundle extras = new Bundle();
        extras.putInt(ChartsTaskConstants.EXTRA_INT_PRODUCT_ID, 20);
        Request request = new Request();
        request.setExtras(extras);
        return request;
    }

    @Test
    public void stoppedDownloadResumesFromTheSavedSize() throws Exception {
        StandInAccount account = new StandInAccount();
        Server.markPaid(account.email, "1020");
        // The chart is the first content item of the first product in the response; its id, size
        // and version build the ProductContent.
        JsonObject item = account.post("api/product/content", "{\"products\":[20]}", null).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject();
        String contentId = item.get("content_id").getAsString();
        long size = item.get("size").getAsLong(), version = item.get("version").getAsLong();
        ProductContent content = new ProductContent(contentId, "UK VFR chart", "mbtiles", size, version);
        Request request = request();

        File whole = File.createTempFile("chart", ".mbtiles");
        ChartTask full = new ChartTask(null, content, request, account.email, null);
        HttpURLConnection connection = full.openURLConnection(contentId);
        assertFalse(full.isNotValidResponseCode(connection.getResponseCode()));
        // A complete download gives the reference bytes, and its length must equal the size the
        // server reported.
        full.downloadFile(whole.getPath(), connection);
        byte[] bytes = Files.readAllBytes(whole.toPath());
        assertEquals(size, bytes.length);

        File part = File.createTempFile("chart", ".part");
        // The resume must start at the saved length. For a size of 10000, saved is 5000 and the
        // expected header is "bytes 5000-9999/10000".
        int saved = bytes.length / 2;
        Files.write(part.toPath(), Arrays.copyOf(bytes, saved));
        // The state records the part file path, the total size and the saved byte count that the
        // resume connection asks from.
        TaskState state = new TaskState(1, 100, 0, part.getPath(), size, saved, null, null, account.email);
        ResumeChartTask resume = new ResumeChartTask(null, content, state, request, account.email, null);
        connection = resume.openURLConnection(contentId);
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes " + saved + "-" + (size - 1) + "/" + size, connection.getHeaderField("Content-Range"));
        assertFalse(resume.isNotValidResponseCode(206));
        // The resume appends the second half to the part file, so the file must then equal the
        // whole chart byte for byte.
        assertFalse(resume.downloadFile(part.getPath(), connection));
        assertArrayEquals(bytes, Files.readAllBytes(part.toPath()));

        // The chart changed on the server: it answers the whole file, which must not be appended.
        ProductContent changed = new ProductContent(contentId, "UK VFR chart", "mbtiles", size, version - 1);
        // With a version that no longer matches the chart's version, the server answers 200 with
        // the whole file instead of a range.
        connection = new ResumeChartTask(null, changed, state, request, account.email, null).openURLConnection(contentId);
        assertEquals(200, connection.getResponseCode());
        try {
            resume.isNotValidResponseCode(200);
            // fail() throws an AssertionError, which catch (Exception) does not catch, so a check
            // that returns without throwing still fails the test.
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("CAN_NOT_RESUME"));
        }
    }

    @Test
    public void rowStopsAndResumesADownload() throws Exception {
        MapsListActivity list = ChartsListTest.open(MainScreen.start("1020"), false);
        String name = "UK VFR chart";
        JsonObject item = MainScreen.account.post("api/product/content", "{\"products\":[20]}", null).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject();
        String contentId = item.get("content_id").getAsString();
        // The finished chart's path; while it is partial, the bytes sit at the same path with "_"
        // appended.
        File chart = new File(Utils.getStorage() + CommonUrls.localPathMaps + contentId + ".mbtiles");
        // The server holds the download on this latch, which keeps it running until the test
        // releases it.
        CountDownLatch release = new CountDownLatch(1);
        try {
            // the server holds the download after its first bytes: the row shows it running, and its dialog's Stop stops it
            Server.cutDownloads(4096, release);
            ChartsListTest.startDownload(list, name);
            assertTrue(MainScreen.await(() -> ShopItemUtils.getState(ChartsListTest.items(list).get(0), false) == ShopItemUtils.STATE_DOWNLOADING_IN_PROGRESS));
            ChartsListTest.click(list, name);
            // Stop can sit on either dialog button, so both buttons are searched by their text.
            Stream.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map(list.mActionDialog::getButton)
                    .filter(b -> "Stop".contentEquals(b.getText())).findFirst().get().performClick();
            ChartsListTest.runDownloadService(list);
            assertTrue(MainScreen.await(() -> !AbstractDownloadService.isRunning(100)
                    && ShopItemUtils.getState(ChartsListTest.items(list).get(0), false) == ShopItemUtils.STATE_DOWNLOAD));
            // Releases the held server download so its thread can finish after the stop.
            release.countDown();

            // every whole-file download is now cut after 4096 bytes: only a resume with Range can finish the chart
            Server.cutDownloads(4096, new CountDownLatch(0));
            ChartsListTest.startDownload(list, name);
            assertTrue(MainScreen.await(() -> "Paused".contentEquals(((TextView) ChartsListTest.row(list, name).findViewById(R.id.item_charts_list_tv_status)).getText())));
            // Only the first 4096 bytes reach the partial file before the cut.
            assertEquals(4096, new File(chart.getPath() + "_").length());
            ChartsListTest.click(list, name);
            list.mActionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Continue
            ChartsListTest.runDownloadService(list);
            assertTrue(MainScreen.await(() -> ChartsListTest.names(list).contains(name + "+@on")));
        } finally {
            // Runs even when an assertion fails, so later downloads are served whole and no server
            // thread stays blocked on the latch.
            Server.cutDownloads(0, null);
            release.countDown();
        }
        // Size and version 0 are enough here, because this download only reads what the server now
        // serves, for comparison with the resumed file.
        ChartTask whole = new ChartTask(null, new ProductContent(contentId, name, "mbtiles", 0, 0), request(), MainScreen.account.email, null);
        File server = File.createTempFile("chart", ".mbtiles");
        whole.downloadFile(server.getPath(), whole.openURLConnection(contentId));
        assertArrayEquals(Files.readAllBytes(server.toPath()), Files.readAllBytes(chart.toPath()));
    }
}
