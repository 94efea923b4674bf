/*
 * Saves a plan on the server, uploads a small file beginning with the PDF signature to it, then
 * fetches the briefing pack and checks every stored document on disk. A second upload of a path
 * that does not exist must fail with the job's cannot-upload message. The pack must hold five
 * documents, each starting with the PDF signature, and the user's own document must match the
 * uploaded bytes exactly.
 */
package apinew.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.PlanDoc;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import apinew.jobs.documents.UploadUserDocumentsJob;
import apinew.jobs.documents.UploadUserDocumentsJob.EventUploadUserDocument;
import apinew.rest.HttpWrapper;

/** Briefing pack, user document upload and flight log of a plan kept on the stand-in server. */
public class BriefingJobsTest extends JobTestBase {

    String savedPlan() {
        // Saves the plan through the app's synchronous edit call and returns the server's id;
        // nothing is kept locally.
        return HttpWrapper.httpEditPlanSync(plan("LFPG")).getPlanEditData().getId();
    }

    @Test
    public void uploadedDocumentComesBackInTheBriefingPack() throws Exception {
        String id = savedPlan();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        byte[] bytes = "%PDF-1.4 notes".getBytes(StandardCharsets.US_ASCII);
        Files.write(file.toPath(), bytes);
        run(new UploadUserDocumentsJob(id, file.getPath()));
        String docId = await(EventUploadUserDocument.class, e -> e.getStatus() == 2).getResponse().getDocId();

        // The .gone suffix names a file that was never written, which takes the job into its
        // failure path.
        run(new UploadUserDocumentsJob(id, file.getPath() + ".gone"));
        assertEquals(UploadUserDocumentsJob.ERROR_CANNOT_UPLOAD_FILE,
                await(EventUploadUserDocument.class, e -> e.getStatus() == 4).getErrorMessage());

        run(new BriefingPackJob(id));
        assertTrue(await(BriefingPackJob.ResultBriefingPackEvent.class).getApiResponse().getStatus().isSuccess());
        List<PlanDoc> docs = Db.getBriefingPackDocsSQL().getBriefingPackDocs(id);
        assertEquals(5, docs.size());
        for (PlanDoc doc : docs) {
            byte[] local = Files.readAllBytes(new File(doc.getFilePath()).toPath());
            assertTrue(doc.getTitle(), new String(local, StandardCharsets.US_ASCII).startsWith("%PDF"));
            // Only the user's own document is compared byte for byte; the others are checked just
            // for the PDF signature.
            if (doc.isUserDoc()) assertArrayEquals(bytes, local);
        }
        assertTrue(docs.stream().anyMatch(d -> d.getDocId().equals(docId)));
    }
}
