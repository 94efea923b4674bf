/*
 * Binds the viewer's tool bar buttons to the activity and keeps the bar and the page counter in
 * step with the layout view. The constructor wires the clicks, disables the unsupported tools,
 * shows the bar and fills the counter for the current page. After that the view's callbacks (page
 * change, blank tap, annotation tap, selection end) and the activity's back press drive the
 * controller. Its only state is mLocked, which only the lock button flips.
 */
package com.radaee.reader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DradeNor.R;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import java.io.File;
import java.util.Locale;

/**
 * Tool bar and page navigation of the PDF viewer: lock, share, rotate, previous and next file and
 * the page counter. A tap on the page shows or hides the bar.
 */
public class PDFViewControllerRR {
    private final PDFLayoutView mView;
    private final PDFViewActRR mActivity;
    private final View mBar;
    private final View mBtnPrev;
    private final View mBtnNext;
    private final TextView mTitle;
    private final TextView mPageNo;
    /**
     * Starts false, so the first tap on the lock button locks.
     */
    private boolean mLocked;

    public PDFViewControllerRR(RelativeLayout layout, PDFLayoutView view, PDFViewActRR activity) {
        mView = view;
        mActivity = activity;
        mBar = layout.findViewById(R.id.pdf_bar);
        mBtnPrev = layout.findViewById(R.id.btn_prev);
        mBtnNext = layout.findViewById(R.id.btn_next);
        mTitle = layout.findViewById(R.id.pdf_title);
        mPageNo = layout.findViewById(R.id.pdf_page_no);
        layout.findViewById(R.id.btn_lock).setOnClickListener(v -> {
            // Toggles first, then tells the activity the new state.
            mLocked = !mLocked;
            if (mLocked) mActivity.lock(); else mActivity.unlock();
        });
        layout.findViewById(R.id.btn_share).setOnClickListener(v -> mActivity.sharePdf());
        // Requests the opposite of the current orientation; any value other than landscape, even
        // undefined, leads to landscape.
        layout.findViewById(R.id.btn_rotate).setOnClickListener(v -> mActivity.setRequestedOrientation(
                mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        // view modes, search, annotations, selection and outline need the full renderer
        for (int id : new int[]{R.id.btn_view, R.id.btn_find, R.id.btn_annot, R.id.btn_select, R.id.btn_outline}) {
            // These buttons are disabled but stay visible; viewOnlyMode may still hide some of
            // them.
            layout.findViewById(id).setEnabled(false);
        }
        setDefaultBarStatus();
        // Fills the counter for the page the view opens on, before any page change arrives.
        OnPageChanged(view.PDFGetCurrPage());
    }

    public void setPdfPath(String path) {
        // Shows only the file name, e.g. "/sdcard/docs/b.pdf" gives "b.pdf"; a null path gives an
        // empty title.
        mTitle.setText(path == null ? "" : new File(path).getName());
    }

    public void viewOnlyMode(boolean viewOnly) {
        int visibility = viewOnly ? View.GONE : View.VISIBLE;
        // The buttons are looked up inside mBar, so they must sit inside the pdf_bar view; GONE
        // also frees their space.
        mBar.findViewById(R.id.btn_share).setVisibility(visibility);
        mBar.findViewById(R.id.btn_annot).setVisibility(visibility);
        mBar.findViewById(R.id.btn_select).setVisibility(visibility);
    }

    public void showPrevButton() {
        mBtnPrev.setVisibility(View.VISIBLE);
    }

    public void hidePrevButton() {
        mBtnPrev.setVisibility(View.GONE);
    }

    public void showNextButton() {
        mBtnNext.setVisibility(View.VISIBLE);
    }

    public void hideNextButton() {
        mBtnNext.setVisibility(View.GONE);
    }

    public void setDefaultBarStatus() {
        mBar.setVisibility(View.VISIBLE);
    }

    public void OnPageChanged(int pageno) {
        Document doc = mView.PDFGetDoc();
        int count = doc == null ? 0 : doc.GetPageCount();
        // pageno is 0-based, so page 0 of 12 shows "1 / 12"; a missing or empty document shows
        // nothing. Locale.US keeps the digits ASCII.
        mPageNo.setText(count == 0 ? "" : String.format(Locale.US, "%d / %d", pageno + 1, count));
    }

    public void OnBlankTapped() {
        // Flips the bar, so repeated blank taps show and hide it in turn.
        mBar.setVisibility(mBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void OnAnnotTapped(Page.Annotation annot) {
        // Annotation taps and the end of a selection only bring the bar back; the annotation
        // itself is not used.
        setDefaultBarStatus();
    }

    public void OnSelectEnd() {
        setDefaultBarStatus();
    }

    /** A locked viewer stays open; it must be unlocked first. */
    public boolean OnBackPressed() {
        // Returns the negation of mLocked.
        return !mLocked;
    }
}
