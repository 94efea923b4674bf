// Stand-in for the RadaeePDF renderer (not served): PDFLayoutView, one page at a time, fling to page, tap reports a blank tap.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {
    public interface PDFLayoutListener {
        void OnPDFOpenJS(String js);
        void OnPDFOpenMovie(String path);
        void OnPDFOpen3D(String path);
        void OnPDFOpenSound(int[] paras, String path);
        void OnPDFOpenURI(String uri);
        void OnPDFOpenAttachment(String path);
        void OnPDFZoomStart();
        void OnPDFZoomEnd();
        void OnPDFPageModified(int pageno);
        void OnPDFPageChanged(int pageno);
        void OnPDFBlankTapped();
        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);
        void OnPDFSelectEnd(String text);
    }

    private static final String KEY_PAGE = "radaee_stand_in_page";
    private Document m_doc;
    private PDFLayoutListener m_listener;
    private Bitmap.Config m_bmp_format = Bitmap.Config.ARGB_8888;
    private Bitmap m_bmp;
    private int m_pageno;
    private final GestureDetector m_gesture;

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Every tap here counts as a blank tap, so OnPDFAnnotTapped is never called,
                // whereas RadaeePDF first checks for an annotation under the tap.
                if (m_listener != null) m_listener.OnPDFBlankTapped();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) < Math.abs(vy)) return false;
                PDFGotoPage(vx < 0 ? m_pageno + 1 : m_pageno - 1);
                return true;
            }
        });
    }

    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        m_doc = doc;
        m_listener = listener;
        m_pageno = -1;
        PDFGotoPage(0);
    }

    public void PDFClose() {
        m_doc = null;
        if (m_bmp != null) m_bmp.recycle();
        m_bmp = null;
        invalidate();
    }

    public Document PDFGetDoc() {
        return m_doc;
    }

    public void PDFSetBmpFormat(Bitmap.Config format) {
        m_bmp_format = format;
    }

    /** The stand-in has no text selection, so no markup can be added. */
    public boolean PDFSetSelMarkup(int type) {
        return false;
    }

    public int PDFGetCurrPage() {
        return m_pageno;
    }

    public void PDFGotoPage(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_pageno) return;
        m_pageno = pageno;
        if (m_bmp != null) m_bmp.recycle();
        m_bmp = null;
        invalidate();
        if (m_listener != null) m_listener.OnPDFPageChanged(pageno);
    }

    public void BundleSavePos(Bundle bundle) {
        bundle.putInt(KEY_PAGE, m_pageno);
    }

    public void BundleRestorePos(Bundle bundle) {
        PDFGotoPage(bundle.getInt(KEY_PAGE, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gesture.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_bmp != null) m_bmp.recycle();
        m_bmp = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        if (m_doc == null || m_pageno < 0 || getWidth() == 0 || getHeight() == 0) return;
        if (m_bmp == null) {
            int[] size = m_doc.GetPageSize(m_pageno);
            float scale = Math.min(getWidth() / (float) size[0], getHeight() / (float) size[1]);
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, (int) (size[0] * scale)),
                    Math.max(1, (int) (size[1] * scale)), Bitmap.Config.ARGB_8888);
            m_doc.RenderPage(m_pageno, bmp);
            m_bmp = bmp;
            if (m_bmp_format != Bitmap.Config.ARGB_8888) {
                m_bmp = bmp.copy(m_bmp_format, false);
                bmp.recycle();
            }
        }
        canvas.drawBitmap(m_bmp, (getWidth() - m_bmp.getWidth()) / 2f, (getHeight() - m_bmp.getHeight()) / 2f, null);
    }
}
