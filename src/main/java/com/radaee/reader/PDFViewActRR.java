/*
 * Hosts a PDF reader screen that opens a document and lets the user step through a list of PDF
 * files, lock the interface, mark up or copy selected text, and share the current file. onCreate
 * either takes a document handed over in the static ms_tran_doc or opens the path from the
 * launching intent, building mPdfPathList and mCurrentIndex from an optional FileInfo list.
 * openCurrentPdfFile and closeCurrentPdfFile share m_doc, m_view and m_controller, and the
 * next/prev handlers always close before reopening. Callbacks from PDFLayoutView are forwarded to
 * PDFViewControllerRR or set m_modified, which onBackPressed checks to offer a save. The document
 * is written to and read back from the instance-state bundle only when need_save_doc is set.
 */
package com.radaee.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.util.PDFAssetStream;
import com.radaee.util.PDFHttpStream;
import com.radaee.view.VPage;
import com.DradeNor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// This class implements the functionalities associated with the PDF viewer Activity
public class PDFViewActRR extends Activity 
	implements PDFLayoutView.PDFLayoutListener {
	/**
	 * Font delegate installed on every document opened from a path; it logs the requested body
	 * font under the "ExtFont" tag and returns null for each request, so no external font is
	 * supplied.
	 */
	public class MyPDFFontDel implements Document.PDFFontDelegate
	{
		@Override
		public String GetExtFont(String name, String body_font, int font_charset, int[] cpt_list)
		{
			Log.i("ExtFont", body_font);
			return null;
		}
	}

	//File Path Constant
	public static final String PDF_FILE_PATH = "PDF_FILE_PATH";
	public static final String PDF_FILE_INFO_LIST = "PDF_FILE_INFO_LIST";

    /**
     * Static hand-off slot read once by the next onCreate and then cleared, so a second activity
     * instance cannot pick up the same document.
     */
    public static Document ms_tran_doc = null;
    /**
     * Static counter shared by all instances that names each document's cache file in hex, so
     * index 10 gives "temp0000000a.dat" under Global.tmp_path; it is bumped after every open,
     * including failed ones.
     */
    public static int m_tmp_index = 0;


    public PDFAssetStream 	m_asset_stream = null;
	public PDFHttpStream	m_http_stream = null;
	public Document 		m_doc = null;
	public RelativeLayout 	m_layout = null;
	public PDFLayoutView 	m_view = null;	
	public PDFViewControllerRR m_controller = null;
	/**
	 * Set by OnPDFPageModified and read by onBackPressed to decide whether to offer saving.
	 */
	public boolean 		m_modified = false;
	/**
	 * True only for documents taken from ms_tran_doc or restored from a bundle; it gates writing
	 * the document into the saved instance state.
	 */
	public	boolean			need_save_doc = false;

	//For handling bulk files list
	public ArrayList<Pair<File,Boolean>> mPdfPathList = new ArrayList<>();
	/**
	 * Index into mPdfPathList, 0 by default, so a single file opened without a list counts as both
	 * first and last.
	 */
	public int mCurrentIndex;

	public MyPDFFontDel m_font_del = new MyPDFFontDel();


	@Override
    @SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Global.Init runs before any Document is created or opened below.
        Global.Init(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        m_layout = (RelativeLayout) inflater.inflate(R.layout.pdf_layoutrr, null);
        m_view = (PDFLayoutView) m_layout.findViewById(R.id.pdf_view);

		Intent intent = getIntent();

        // Only "RGB_565" and "ARGB_4444" change the bitmap format; any other value or a missing
        // extra keeps the view's default.
        String bmp_format = intent.getStringExtra("BMPFormat");
        if( bmp_format != null )
        {
        	if( bmp_format.compareTo("RGB_565") == 0 )
        		m_view.PDFSetBmpFormat( Bitmap.Config.RGB_565 );
        	else if( bmp_format.compareTo("ARGB_4444") == 0 )
        		m_view.PDFSetBmpFormat( Bitmap.Config.ARGB_4444 );
        }

		if (ms_tran_doc != null)
        {
			m_doc = ms_tran_doc;
			ms_tran_doc = null;
			// The handed-over document still gets its own cache file, numbered the same way as
			// documents opened from a path.
			m_doc.SetCache(String.format(Locale.US, "%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
			m_tmp_index++;

            m_view.PDFOpen(m_doc, this);
            m_controller = new PDFViewControllerRR(m_layout, m_view, this);
            need_save_doc = true;
        }
		else
        {
            String path = intent.getStringExtra(PDF_FILE_PATH);
            // The list extra is optional; without it mPdfPathList stays empty and the activity
            // shows just the single path.
            ArrayList<FileInfo> fileInfoForBulkFiles = getIntent().getParcelableArrayListExtra(PDF_FILE_INFO_LIST);
			if(!TextUtils.isEmpty(path)) {
				initPdfFilesListinFolder(fileInfoForBulkFiles, path);
				// viewOnly is false when the list is empty; otherwise it is the flag stored for
				// the entry chosen in initPdfFilesListinFolder.
				boolean viewOnly = !mPdfPathList.isEmpty() && mPdfPathList.get(mCurrentIndex).second;
				openCurrentPdfFile(path, viewOnly);
			}
        }

        // The layout is attached after opening, even if a failed open has already called finish.
        setContentView(m_layout);
    }

	private void initPdfFilesListinFolder(ArrayList<FileInfo> fileInfoForBulkFiles, String path) {
		if (fileInfoForBulkFiles != null && fileInfoForBulkFiles.size() > 0) {
			addFilesFromList(fileInfoForBulkFiles);// Adding all selectable files from list
		}
		File selectedFile = new File(path);
		for (int i = 0; i < mPdfPathList.size(); i++) {
			// Matching uses equals() on file names, so the last entry whose name equals the
			// selected name wins. For example, "a.pdf" matches "a.pdf" but not "data.pdf".
			if (mPdfPathList.get(i).first.getName().equals(selectedFile.getName())) {
				mCurrentIndex = i;
			}
		}
	}

	// This method adds all the pdf files as returned by FileInfo objects to a list
	private void addFilesFromList(ArrayList<FileInfo> list) {
		// Files that no longer exist are skipped, so mCurrentIndex and the next/prev bounds refer
		// to positions in this filtered list, not in the intent's list.
		mPdfPathList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			FileInfo fileInfo = list.get(i);
			File file = new File(fileInfo.getFilePath());
			if (file.exists()) {
				mPdfPathList.add(new Pair<>(file, fileInfo.isViewOnly()));
			}
		}
	}

    // Closes the current PDF file and its streams
	private void closeCurrentPdfFile() {
        if (m_doc != null) {
            // Resetting the bars and dismissing any tap state through the controller happens while
            // the view still holds the document; the view is then closed before the Document it
            // was opened on.
            m_view.clearAnimation();
            if (m_controller != null) {
                m_controller.setDefaultBarStatus();
                m_controller.OnBlankTapped();
            }
            m_view.PDFClose();
            m_doc.Close();
            m_doc = null;
        }
        if (m_asset_stream != null) {
            m_asset_stream.close();
            m_asset_stream = null;
        }
        if (m_http_stream != null) {
            m_http_stream.close();
            m_http_stream = null;
        }
    }

    private void openCurrentPdfFile(String pdfPath, boolean isViewOnly) {
		m_doc = new Document();
		// Opens with an empty password; the result code is not checked until ProcessOpenResult, so
		// the cache path and font delegate are set even on a document that is about to be closed
		// by onFail.
		int ret = m_doc.Open(pdfPath, "");
		m_doc.SetCache(String.format(Locale.US, "%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
		m_tmp_index++;

		m_doc.SetFontDel(m_font_del);

		ProcessOpenResult(ret);

		// On the first open m_controller is created inside ProcessOpenResult, so this block runs
		// after it exists. With three files, index 0 hides Prev and shows Next, index 2 shows Prev
		// and hides Next, and a one-file list hides both.
		if (m_controller != null && mPdfPathList != null && mPdfPathList.size() > 0) {
			m_controller.viewOnlyMode(isViewOnly);
			if (mCurrentIndex == 0) {
				m_controller.hidePrevButton();
			} else {
				m_controller.showPrevButton();
			}

			if (mCurrentIndex == mPdfPathList.size() - 1) {
				m_controller.hideNextButton();
			} else {
				m_controller.showNextButton();
			}
		}
	}

	// Handles the result code returned by Document.Open
	private final void ProcessOpenResult(int ret) {
        // Code 0 opens the view and builds a new controller; every other code goes through onFail,
        // which closes the document and finishes the activity.
        switch (ret) {
            case 0:
                m_view.PDFOpen(m_doc, this);
                m_controller = new PDFViewControllerRR(m_layout, m_view, this);
                // The path given to the controller comes from the launching intent's PDF_FILE_PATH
                // extra, not from the current mPdfPathList entry.
                m_controller.setPdfPath(getIntent().getExtras().getString(PDF_FILE_PATH));
                break;
            case -3:
                onFail("Open Failed: Damaged or Invalid PDF file");
                break;
            case -10:
                onFail("Open Failed: Access denied or Invalid path");
                break;
            case -2:
                onFail("Open Failed: Unknown Encryption");
                break;
            case -1:
                onFail("Open Failed: Invalid Password");
                break;
            default:
                onFail("Open Failed: Unknown Error");
                break;
        }
    }

    // This function is used to return any failure in opening the PDF
	private void onFail(String message) {
		// Closes the Document directly; on this path the view was never opened on it.
		m_doc.Close();
		m_doc = null;
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		finish();
	}

    //Internal function call when jumping to next PDf or previous PDF
	public void buttonPDFNext(View v) {
		// The index is advanced first, then the old file is closed, and the new entry is opened
		// with its own view-only flag; at the last entry the call does nothing.
		if (mCurrentIndex < mPdfPathList.size() - 1) {
			mCurrentIndex++;
			closeCurrentPdfFile();
			Pair<File,Boolean> pathFileInfo = mPdfPathList.get(mCurrentIndex);
			String pdfPath = pathFileInfo.first.getAbsolutePath();
			openCurrentPdfFile(pdfPath, pathFileInfo.second);
		}
	}

	public void buttonPDFPrev(View v) {
		if (mCurrentIndex > 0) {
			mCurrentIndex--;
			closeCurrentPdfFile();
			Pair<File,Boolean> pathFileInfo = mPdfPathList.get(mCurrentIndex);
			String pdfPath = pathFileInfo.first.getAbsolutePath();
			openCurrentPdfFile(pdfPath, pathFileInfo.second);
		}
	}

	// Locks the screen orientation to the current one
	public void disableRotation() {
        int orientation = getResources().getConfiguration().orientation;
        // getOrientation reports the display rotation. Combined with the configuration orientation
        // it picks the matching fixed orientation: for example rotation 180 with a portrait
        // configuration requests reverse portrait, so locking does not flip an upside-down screen.
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    public void enableRotation() {
        // Hands orientation back to the sensor, undoing disableRotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

	public List<Pair<File,Boolean>> getPdfPathList() {
		return mPdfPathList;
	}

    // Function to disable the UI for lock
    public void lock() {
        disableRotation();
        // The overlay is shown over the PDF view while the tool buttons are removed; share and
        // rotate become invisible and keep their space, the others are gone and free theirs.
        findViewById(R.id.overlap_on_pdf).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_lock).setBackgroundColor(Color.GREEN);

        findViewById(R.id.btn_view).setVisibility(View.GONE);
        findViewById(R.id.btn_find).setVisibility(View.GONE);
        findViewById(R.id.btn_annot).setVisibility(View.GONE);
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.btn_outline).setVisibility(View.GONE);
        findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_rotate).setVisibility(View.INVISIBLE);
    }

    // Function to restore the UI for unlock
    public void unlock() {
        enableRotation();
        findViewById(R.id.overlap_on_pdf).setVisibility(View.GONE);
        findViewById(R.id.btn_lock).setBackgroundColor(Color.TRANSPARENT);

        findViewById(R.id.btn_view).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_find).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_annot).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_outline).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_rotate).setVisibility(View.VISIBLE);
    }

    // Method invoked when back button is clicked
    @Override
    public void onBackPressed() {
        // The activity leaves only when there is no controller or the controller's OnBackPressed
        // returns true; otherwise the press stays with the controller.
        if (m_controller == null || m_controller.OnBackPressed()) {

            if (m_modified) {
                new AlertDialog.Builder(this)
                        .setTitle("Exiting")
                        .setMessage("Document modified\r\nDo you want save it?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves before finishing; "No" finishes without saving, and the
                                // unsaved edits are dropped.
                                m_doc.Save();
                                PDFViewActRR.super.onBackPressed();
                            }

                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PDFViewActRR.super.onBackPressed();
                            }

                        })
                        .show();
            } else
                super.onBackPressed();
        }
    }

    // Method invoked when device orientation is changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Method invoked when the activity is destroyed
    @SuppressLint("InlinedApi")
    @Override
    public void onDestroy() {
        // The document is closed before Global.RemoveTmp clears the temporary files, which include
        // the cache files set in openCurrentPdfFile.
        closeCurrentPdfFile();
        Global.RemoveTmp();
        super.onDestroy();
    }

    // Is called when the view is resumed
    @Override
    public void onResume() {
        super.onResume();
        // Picks the document back up from the view when m_doc was cleared, for example by
        // onSaveInstanceState.
        if (m_doc == null)
            m_doc = m_view.PDFGetDoc();
    }

    // Saves the view position and, if needed, the document into the bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_view.BundleSavePos(outState);
        // After the document is stored in the bundle m_doc is cleared, and onResume can reattach
        // it from the view.
        if (need_save_doc && m_doc != null) {
            Document.BundleSave(outState, m_doc);
            m_doc = null;
        }
    }

    // Is called when activity is recreated for page resume
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the document only when onCreate did not open one, then reopens the view and
        // rebuilds the controller on it; the saved view position is applied in both cases.
        if (m_doc == null) {
            Document doc = Document.BundleRestore(savedInstanceState);
            m_doc = doc;
            m_view.PDFOpen(doc, this);
            m_controller = new PDFViewControllerRR(m_layout, m_view, this);
            need_save_doc = true;
        }
        m_view.BundleRestorePos(savedInstanceState);
    }

    @Override
    public void OnPDFOpenJS(String js) {
        // Placeholder handler that only shows a toast; the same holds for movie, 3D, sound and
        // attachment requests.
        Toast.makeText(this, "todo: execute java script", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpenMovie(String path) {
        Toast.makeText(this, "todo: play movie", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpen3D(String path) {
        Toast.makeText(this, "todo: play 3D module", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpenSound(int[] sns, String path) {
        Toast.makeText(this, "todo: play sound", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpenURI(String uri) {
        // Opens the link with any app that handles ACTION_VIEW; if none can start it or parsing
        // fails, the exception is caught and a toast shows the URI.
        try {
            Intent next = new Intent();
            next.setAction(Intent.ACTION_VIEW);
            next.setData(Uri.parse(uri));
            startActivity(next);
        } catch (Exception e) {
            Toast.makeText(this, "todo: open url:" + uri, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnPDFOpenAttachment(String path) {
        Toast.makeText(this, "todo: treat attachment", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFZoomStart() {

    }

    @Override
    public void OnPDFZoomEnd() {

    }

    @Override
    public void OnPDFPageModified(int pageno) {
        // Any modified page, whatever its number, marks the whole document as modified.
        m_modified = true;
    }

    // Is called when a page is changed
    @Override
    public void OnPDFPageChanged(int new_page) {
        if (m_controller != null) m_controller.OnPageChanged(new_page);
    }

    // Is called when a blank area of the page is tapped
    @Override
    public void OnPDFBlankTapped() {
        if (m_controller != null) m_controller.OnBlankTapped();
    }

    // Is called when an annotation is tapped on the page
    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot) {
        if (m_controller != null) m_controller.OnAnnotTapped(annot);
    }

    // Is called when any selected text is ended
    @Override
    public void OnPDFSelectEnd(final String str) {
        // Builds a non-cancelable dialog with a radio group, so the user must choose OK or Cancel.
        // Copying goes to the clipboard without checking CanSave, while each markup choice first
        // requires a writable document.
        LayoutInflater factory = LayoutInflater.from(this);
        final LinearLayout textENtryView = (LinearLayout) factory.inflate(R.layout.dlg_text, null);
        final RadioGroup rad_group = (RadioGroup) textENtryView.findViewById(R.id.rad_group);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int sumthin) {
                boolean escape = false;
                if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("Radaee", str));
                } else {
                    if (m_doc.CanSave()) {
                        if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
                            Toast.makeText(PDFViewActRR.this, "todo copy text:" + str, Toast.LENGTH_SHORT).show();
                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData cliped = ClipData.newPlainText("Radaee", str);
                            cm.setPrimaryClip(cliped);
                        } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_highlight) {
                            // The markup type numbers passed are 0 for highlight, 1 for underline,
                            // 2 for strikeout and 4 for squiggly; a false result shows the failure
                            // toast.
                            escape = m_view.PDFSetSelMarkup(0);
                        } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_underline) {
                            escape = m_view.PDFSetSelMarkup(1);
                        } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout) {
                            escape = m_view.PDFSetSelMarkup(2);
                        } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_squiggly) {
                            escape = m_view.PDFSetSelMarkup(4);
                        }


                        if (!escape)
                            Toast.makeText(PDFViewActRR.this, "add annotation failed!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(PDFViewActRR.this, "can't write or encrypted!", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                // The controller is told the selection ended only after OK; Cancel just dismisses
                // the dialog.
                if (m_controller != null) m_controller.OnSelectEnd();
            }

        });
        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int sumthin) {
                dialog.dismiss();
            }
        });
        ad.setTitle("Process selected text");
        ad.setCancelable(false);
        ad.setView(textENtryView);
        ad.create().show();
    }

    //A function that shares the files via email etc
	public void sharePdf() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "");
		shareIntent.setType("application/pdf");
		// Shares the file at mCurrentIndex, so mPdfPathList must hold an entry there.
		File file = mPdfPathList.get(mCurrentIndex).first;
		Uri contentUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N on, the file is exposed through a FileProvider whose authority is the
			// package name; older versions pass a plain file URI.
			contentUri = FileProvider.getUriForFile(this, getPackageName(), file);
		} else {
			contentUri = Uri.fromFile(file);
		}
		shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(Intent.createChooser(shareIntent,"Share..."));
	}
}
