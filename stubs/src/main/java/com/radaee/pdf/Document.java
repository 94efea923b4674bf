// Stand-in for the RadaeePDF renderer (not served): a read-only Document over android.graphics.pdf.PdfRenderer.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class Document {
    public interface PDFFontDelegate {
        String GetExtFont(String name, String body_font, int font_charset, int[] cpt_list);
    }

    private static final String KEY_PATH = "radaee_stand_in_doc_path";
    private String m_path;
    private ParcelFileDescriptor m_fd;
    private PdfRenderer m_renderer;

    /** 0 opened, -1 password needed, -3 damaged or not a PDF, -10 path not readable. */
    public int Open(String path, String password) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.canRead()) return -10;
        try {
            m_fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            m_renderer = new PdfRenderer(m_fd);
            m_path = path;
            return 0;
        } catch (SecurityException e) {
            Close();
            return -1;
        } catch (IOException | RuntimeException e) {
            Close();
            return -3;
        }
    }

    public void SetCache(String path) {
    }

    public void SetFontDel(PDFFontDelegate del) {
    }

    public synchronized void Close() {
        try {
            if (m_renderer != null) m_renderer.close();
            if (m_fd != null) m_fd.close();
        } catch (IOException ignored) {
        }
        m_renderer = null;
        m_fd = null;
    }

    public boolean CanSave() {
        return false;
    }

    public boolean Save() {
        return false;
    }

    public synchronized int GetPageCount() {
        return m_renderer == null ? 0 : m_renderer.getPageCount();
    }

    /** Page size in PDF points, {width, height}. */
    public synchronized int[] GetPageSize(int pageno) {
        try (PdfRenderer.Page page = m_renderer.openPage(pageno)) {
            return new int[]{page.getWidth(), page.getHeight()};
        }
    }

    /** Renders the page scaled to fill the ARGB_8888 bitmap. */
    public synchronized void RenderPage(int pageno, Bitmap bmp) {
        bmp.eraseColor(Color.WHITE);
        try (PdfRenderer.Page page = m_renderer.openPage(pageno)) {
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    public static void BundleSave(Bundle bundle, Document doc) {
        bundle.putString(KEY_PATH, doc.m_path);
    }

    public static Document BundleRestore(Bundle bundle) {
        Document doc = new Document();
        if (doc.Open(bundle.getString(KEY_PATH), "") != 0) return null;
        return doc;
    }
}
