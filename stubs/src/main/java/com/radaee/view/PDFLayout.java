// Stand-in for the RadaeePDF renderer (not served): PDFLayout.PageCache, one page rendered into a bitmap.
package com.radaee.view;

import android.graphics.Bitmap;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

public class PDFLayout {
    public static class PageCache {
        public Bitmap bmp;
        public int load_status;
        public int status;
        public Page page;
        private final Document m_doc;
        private final int m_pageno;
        private final int m_w, m_h;

        public PageCache(Document doc, int pageno, int w, int h) {
            m_doc = doc;
            m_pageno = pageno;
            m_w = w;
            m_h = h;
        }

        public boolean LoadNeed() {
            return load_status == 0;
        }

        public void CacheLoad() {
            load_status = 2;
        }

        public boolean CacheNeed() {
            return status == 0;
        }

        public void CacheSave(int render_state) {
            Bitmap b = Bitmap.createBitmap(m_w, m_h, Bitmap.Config.ARGB_8888);
            m_doc.RenderPage(m_pageno, b);
            bmp = b;
            status = 2;
        }

        public void CacheFree() {
            if (bmp != null) bmp.recycle();
            bmp = null;
            status = 0;
        }
    }
}
