// Stand-in for the RadaeePDF renderer (not served): a read-only Document. Pages and their size are read from the
// file itself; pages are drawn by android.graphics.pdf.PdfRenderer where the platform has it, else left blank.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    public interface PDFFontDelegate {
        String GetExtFont(String name, String body_font, int font_charset, int[] cpt_list);
    }

    private static final String KEY_PATH = "radaee_stand_in_doc_path";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");
    private String m_path;
    private int m_pages;
    private int[] m_size = {612, 792};

    /** 0 opened, -1 encrypted (password needed), -3 damaged or not a PDF, -10 path not readable. */
    public int Open(String path, String password) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.canRead()) return -10;
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return -10;
        }
        if (!text.startsWith("%PDF-") || !text.contains("%%EOF")) return -3;
        if (text.contains("/Encrypt")) return -1;
        Matcher pages = PAGE.matcher(text), box = MEDIA_BOX.matcher(text);
        int count = 0;
        while (pages.find()) count++;
        if (box.find()) m_size = new int[]{(int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))};
        m_pages = Math.max(1, count); // page objects packed in object streams are not seen
        m_path = path;
        return 0;
    }

    public void SetCache(String path) {
    }

    public void SetFontDel(PDFFontDelegate del) {
    }

    public synchronized void Close() {
        m_path = null;
        m_pages = 0;
    }

    public boolean CanSave() {
        return false;
    }

    public boolean Save() {
        return false;
    }

    public synchronized int GetPageCount() {
        return m_pages;
    }

    /** Page size in PDF points, {width, height}. */
    public synchronized int[] GetPageSize(int pageno) {
        return m_size.clone();
    }

    /** Renders the page scaled to fill the ARGB_8888 bitmap (blank where the platform has no PDF renderer). */
    public synchronized void RenderPage(int pageno, Bitmap bmp) {
        bmp.eraseColor(Color.WHITE);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(m_path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd); PdfRenderer.Page page = renderer.openPage(pageno)) {
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (Exception | LinkageError ignored) {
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
