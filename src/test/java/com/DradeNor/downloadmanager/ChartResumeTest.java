package com.DradeNor.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.DradeNor.activity.StandInAccount;
import com.DradeNor.downloadmanager.request.Request;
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

import apinew.model.ProductContent;
import stubs.server.Server;

/** H2: a chart download stopped half way resumes with "Range: bytes=N-" and completes the file; a changed chart version can't resume. */
@RunWith(RobolectricTestRunner.class)
public class ChartResumeTest {

    @Test
    public void stoppedDownloadResumesFromTheSavedSize() throws Exception {
        StandInAccount account = new StandInAccount();
        Server.markPaid(account.email, "1020");
        JsonObject item = account.post("api/product/content", "{\"products\":[20]}", null).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject();
        String contentId = item.get("content_id").getAsString();
        long size = item.get("size").getAsLong(), version = item.get("version").getAsLong();
        ProductContent content = new ProductContent(contentId, "UK VFR chart", "mbtiles", size, version);
        Bundle extras = new Bundle();
        extras.putInt(ChartsTaskConstants.EXTRA_INT_PRODUCT_ID, 20);
        Request request = new Request();
        request.setExtras(extras);

        File whole = File.createTempFile("chart", ".mbtiles");
        ChartTask full = new ChartTask(null, content, request, account.email, null);
        HttpURLConnection connection = full.openURLConnection(contentId);
        assertFalse(full.isNotValidResponseCode(connection.getResponseCode()));
        full.downloadFile(whole.getPath(), connection);
        byte[] bytes = Files.readAllBytes(whole.toPath());
        assertEquals(size, bytes.length);

        File part = File.createTempFile("chart", ".part");
        int saved = bytes.length / 2;
        Files.write(part.toPath(), Arrays.copyOf(bytes, saved));
        TaskState state = new TaskState(1, 100, 0, part.getPath(), size, saved, null, null, account.email);
        ResumeChartTask resume = new ResumeChartTask(null, content, state, request, account.email, null);
        connection = resume.openURLConnection(contentId);
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes " + saved + "-" + (size - 1) + "/" + size, connection.getHeaderField("Content-Range"));
        assertFalse(resume.isNotValidResponseCode(206));
        assertFalse(resume.downloadFile(part.getPath(), connection));
        assertArrayEquals(bytes, Files.readAllBytes(part.toPath()));

        // The chart changed on the server: it answers the whole file, which must not be appended.
        ProductContent changed = new ProductContent(contentId, "UK VFR chart", "mbtiles", size, version - 1);
        connection = new ResumeChartTask(null, changed, state, request, account.email, null).openURLConnection(contentId);
        assertEquals(200, connection.getResponseCode());
        try {
            resume.isNotValidResponseCode(200);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("CAN_NOT_RESUME"));
        }
    }
}
