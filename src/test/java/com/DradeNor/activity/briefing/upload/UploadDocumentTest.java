/*
 * Drives the briefing pack's document upload end to end under Robolectric. startWorkManager
 * installs a WorkManager whose executors run each task inline, so the upload's enqueued work
 * completes inside the test's own calls. uploadPhoto writes a small PNG to the cache and serves it
 * through FileProvider. It then clicks the pack's upload button and the photo-library action, and
 * answers the chooser intent with the file's URI as a picker would. The tests wait with
 * MainScreen.await for the success, replace or failure dialog, then check the PlanDoc rows and the
 * pack JSON the server holds. The last test calls UploadDocumentTask.doWork directly with two
 * files.
 */
package com.DradeNor.activity.briefing.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.DradeNor.R;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocDialogFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocFailFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocReplaceFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocSuccessFragment;
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentTask;
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentWorker;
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
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** A photo from the library is turned into a PDF, uploaded by the WorkManager chain and attached to the plan; same names and wrong formats. */
@RunWith(RobolectricTestRunner.class)
public class UploadDocumentTest {

    /** WorkManager of this test's application, running its work at once on the calling thread. */
    public static void startWorkManager() {
        // Both the executor and the task executor are Runnable::run, so enqueued work and
        // WorkManager's own bookkeeping run synchronously on whichever thread enqueues them rather
        // than on background threads.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // an in-memory work database, which may be used from the main thread
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Picks the photo in the pack's "Upload doc" dialog, as the gallery would answer. */
    public static void uploadPhoto(MainActivity main, BriefingPackFragment bp, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file name becomes the document's title, which the same-name test depends on. A name
        // like notes.txt still gets PNG bytes, so the refused-format case differs from a photo
        // only by its name.
        File png = new File(app.getCacheDir(), name);
        // A blank 40 by 30 RGB image; its pixels are never checked, only that the uploaded file
        // ends up non-empty.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The authority passed is the package name, so the app's FileProvider has to be declared
        // under that authority. FileProvider throws IllegalArgumentException for a file outside
        // its configured paths.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName(), png);
        bp.requireView().findViewById(R.id.frg_briefing_upload_doc).performClick();
        // Runs the work the click posted, so the upload dialog fragment is added before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment actions = (DialogFragment) bp.getParentFragmentManager().findFragmentByTag(UploadDocDialogFragment.TAG);
        actions.getDialog().findViewById(R.id.frg_dlg_upload_doc_action_photo_library).performClick();
        Intent pick;
        // Earlier started activities may still be queued on the shadow, so they are skipped until
        // the chooser intent appears. If the queue runs out first, getNextStartedActivityForResult
        // gives null and the .intent access throws a NullPointerException.
        do pick = shadowOf(main).getNextStartedActivityForResult().intent; while (!Intent.ACTION_CHOOSER.equals(pick.getAction()));
        // Delivers RESULT_OK with the file's URI as the data, the shape of a gallery pick, to the
        // request that matches the chooser intent.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        // Each test gets its own inline WorkManager before any screen starts, so no work from an
        // earlier test's instance is seen.
        startWorkManager();
    }

    /** Leaves WorkManager to later tests of this process as it was. */
    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Checks one PlanDoc that is marked synced (isSync 1) and has a non-empty local file and a
     * server doc id. The server's pack lists that id, and the pack's adapter shows one entry.
     */
    @Test
    public void photoIsUploadedToThePlansPack() throws Exception {
        MainActivity main = MainScreen.start();
        BriefingPackFragment bp = PackScreen.open(main);
        uploadPhoto(main, bp, "scan.png");

        assertTrue(MainScreen.await(() -> bp.getParentFragmentManager().findFragmentByTag(UploadDocSuccessFragment.TAG) != null));
        List<PlanDoc> docs = Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId);
        assertEquals(1, docs.size());
        PlanDoc doc = docs.get(0);
        assertEquals(1, doc.isSync());
        assertTrue(new File(doc.getFilePath()).length() > 0);
        assertFalse(doc.getDocId().isEmpty());
        // Matches the exact fragment "doc_id":"<id>", so the server's JSON must have no spaces
        // around the colon for this to pass.
        assertTrue(PackScreen.packOnServer().contains("\"doc_id\":\"" + doc.getDocId() + "\""));
        assertEquals(1, bp.mAdapter.getCount());
    }

    /**
     * Used as an await condition, so it is polled until the plan has exactly count documents. Each
     * of them must be synced and carry a non-empty doc id; an extra or missing row keeps it false.
     */
    private static boolean synced(int count) {
        List<PlanDoc> docs = Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId);
        return docs.size() == count && docs.stream().allMatch(d -> d.isSync() == 1 && !d.getDocId().isEmpty());
    }

    /**
     * Waits for the replace-or-keep dialog that a repeated file name raises, then clicks the given
     * button in that dialog's view. The id has to belong to that layout, or findViewById returns
     * null.
     */
    private static void answerReplace(BriefingPackFragment bp, int button) throws Exception {
        assertTrue(MainScreen.await(() -> bp.getParentFragmentManager().findFragmentByTag(UploadDocReplaceFragment.TAG) != null));
        ((DialogFragment) bp.getParentFragmentManager().findFragmentByTag(UploadDocReplaceFragment.TAG)).getDialog().findViewById(button).performClick();
    }

    @Test
    public void sameNameIsReplacedOrKeptBesideAndOtherFormatsAreRefused() throws Exception {
        MainActivity main = MainScreen.start();
        BriefingPackFragment bp = PackScreen.open(main);
        uploadPhoto(main, bp, "scan.png");
        // The first upload must be fully synced before its doc id is read, since synced is also
        // what guarantees the id is non-empty.
        assertTrue(MainScreen.await(() -> synced(1)));
        String first = Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId).get(0).getDocId();

        uploadPhoto(main, bp, "scan.png");
        answerReplace(bp, R.id.frg_dlg_upload_doc_replace_replace);
        // Replace keeps a single row but with a new doc id, and the old id must no longer appear
        // in the server's pack.
        assertTrue(MainScreen.await(() -> synced(1) && !first.equals(Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId).get(0).getDocId())));
        assertFalse(PackScreen.packOnServer().contains("\"doc_id\":\"" + first + "\""));

        uploadPhoto(main, bp, "scan.png");
        answerReplace(bp, R.id.frg_dlg_upload_doc_replace_keep_both);
        assertTrue(MainScreen.await(() -> synced(2)));
        // Keep both adds a second row whose title has a (1) inserted before the extension, so
        // scan.png becomes scan(1).png.
        assertTrue(Db.getBriefingPackDocsSQL().getBriefingPackDocs(PackScreen.planId).stream().anyMatch(d -> d.getTitle().equals("scan(1).png")));

        uploadPhoto(main, bp, "notes.txt");
        // A .txt file raises the failure dialog instead of the success or replace dialog.
        assertTrue(MainScreen.await(() -> bp.getParentFragmentManager().findFragmentByTag(UploadDocFailFragment.TAG) != null));
        // Checked once, not awaited: the refused file leaves the two synced documents exactly as
        // they were.
        assertTrue(synced(2));
    }

    /** A file the server refuses among several (the saved-offline upload) fails the upload. */
    @Test
    public void refusedFileAmongSeveralFailsTheUpload() throws Exception {
        PackScreen.open(MainScreen.start());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File empty = new File(dir, "empty.pdf"), full = new File(dir, "full.pdf");
        assertTrue(empty.createNewFile());
        // One zero-byte file and one four-byte file starting with the PDF signature, both labelled
        // with the PDF MIME type.
        Files.write(full.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        Data input = UploadDocumentWorker.createInputDataMultipleFiles(new String[]{empty.getPath(), full.getPath()},
                new String[]{UploadDocumentWorker.pdfMimeType, UploadDocumentWorker.pdfMimeType}, PackScreen.planId);
        // The task runs on the test thread with two lambdas: one always answers false and one
        // ignores the data it is given. The returned Result is therefore the whole outcome.
        ListenableWorker.Result result = new UploadDocumentTask(input, () -> false, data -> { }, RuntimeEnvironment.getApplication()).doWork();
        // The empty file is enough to make the batch fail, even though the other file starts with
        // a valid PDF header.
        assertTrue(result instanceof ListenableWorker.Result.Failure);
    }
}
