/*
 * Checks the PDF viewer activity when it is reached from the briefing pack list and when it is
 * built from a hand-made intent. The first test taps the pack's first document, builds the viewer
 * from the started intent and checks the document list, index, page label and navigation buttons.
 * It then runs the viewer to destroy. The other two tests pass a file path and a FileInfo list
 * directly. A file that is not a PDF must finish the activity with a toast and no document, and
 * the starting index must follow the given path.
 */
package com.radaee.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.DradeNor.R;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.briefing.upload.PackScreen;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A briefing-pack document opens in the viewer, which pages through the pack's documents and closes; a damaged one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewerTest {

    @Test
    public void packDocumentOpensPagesAndCloses() throws Exception {
        MainActivity main = MainScreen.start();
        BriefingPackFragment bp = PackScreen.open(main);
        bp.mTvRefresh.performClick();
        // The refresh is awaited until at least four documents show, and the count is read
        // afterwards, so the viewer is compared with the number actually listed.
        MainScreen.await(() -> bp.mAdapter.getCount() >= 4);
        int docs = bp.mAdapter.getCount();
        assertTrue(docs >= 4);

        // The position is shifted by the header count so the click lands on the first document
        // row; no row view is needed for performItemClick.
        bp.mListView.performItemClick(null, bp.mListView.getHeaderViewsCount(), 0);
        // Robolectric does not launch started activities, so the viewer is built from the intent
        // that main started.
        Intent open = PackScreen.started(main, PackScreen.component(PDFViewActRR.class));
        ActivityController<PDFViewActRR> viewer = Robolectric.buildActivity(PDFViewActRR.class, open).setup();
        PDFViewActRR act = viewer.get();
        // The viewer gets the whole pack's list so it can page through every document, and it
        // starts at the tapped first one.
        assertEquals(docs, act.getPdfPathList().size());
        assertEquals(0, act.mCurrentIndex);
        assertTrue(act.m_doc.GetPageCount() > 0);
        // At index 0 there is no previous document, so that button is gone; the label reads page 1
        // over the document's page count.
        assertEquals(View.GONE, act.findViewById(R.id.btn_prev).getVisibility());
        assertEquals("1 / " + act.m_doc.GetPageCount(), ((TextView) act.findViewById(R.id.pdf_page_no)).getText().toString());

        // Next moves to the second document, which shows the previous button and loads a document
        // that has pages.
        act.findViewById(R.id.btn_next).performClick();
        assertEquals(1, act.mCurrentIndex);
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_prev).getVisibility());
        assertTrue(act.m_doc.GetPageCount() > 0);

        // Running the lifecycle to destroy releases the document and leaves the field null.
        viewer.pause().stop().destroy();
        assertNull(act.m_doc);
    }

    @Test
    public void damagedDocumentIsRefused() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.pdf");
        // The file holds plain ASCII text instead of PDF data, so opening it fails.
        Files.write(bad.toPath(), "no document".getBytes(StandardCharsets.US_ASCII));
        Intent open = new Intent().putExtra(PDFViewActRR.PDF_FILE_PATH, bad.getPath())
                .putParcelableArrayListExtra(PDFViewActRR.PDF_FILE_INFO_LIST, new ArrayList<>(List.of(new FileInfo(bad.getPath(), false))));
        PDFViewActRR act = Robolectric.buildActivity(PDFViewActRR.class, open).setup().get();
        // The failure already finishes the activity during setup and shows the fixed toast text.
        assertTrue(act.isFinishing());
        assertNull(act.m_doc);
        assertEquals("Open Failed: Damaged or Invalid PDF file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenDocumentIsTheCurrentOne() throws Exception {
        File a = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.pdf"), data = new File(a.getParent(), "data.pdf");
        // One-byte files are enough here, because only the chosen index is checked and not whether
        // the files open.
        Files.write(a.toPath(), new byte[1]);
        Files.write(data.toPath(), new byte[1]);
        Intent open = new Intent().putExtra(PDFViewActRR.PDF_FILE_PATH, a.getPath())
                .putParcelableArrayListExtra(PDFViewActRR.PDF_FILE_INFO_LIST, new ArrayList<>(List.of(new FileInfo(a.getPath(), false), new FileInfo(data.getPath(), true))));
        // The path names a.pdf, the first list entry, so the index is 0 even though data.pdf is
        // the entry flagged true.
        assertEquals(0, Robolectric.buildActivity(PDFViewActRR.class, open).setup().get().mCurrentIndex);
    }
}
