/*
 * Drives the scratchpad through the started main screen. It opens the drawing panel and waits
 * until the page with notes id 1 has a bitmap, then uses that page for a pencil stroke, an eraser
 * stroke, typed text, a save on pause, sharing and clearing. After each step it checks the canvas
 * shadow, the saved file or the started intents. The second test builds a lone view under the
 * xhdpi qualifier and checks its text size.
 */
package com.DradeNor.scratchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.scratchpad.ScratchpadStorage;
import com.DradeNor.scratchpad.page.NotesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPath;

import java.io.File;

/** Notes drawn, typed and erased over the main screen, shared as a picture and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScratchpadTest {

    /**
     * Sends a down, a move and an up event along one horizontal line at height y, from x 10 to x
     * 150. All three carry the same timestamps, so only their positions differ and the view sees
     * one short gesture.
     */
    private static void stroke(ScratchpadView view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, y, 0));
    }

    @Test
    public void drawTypeEraseShareAndDelete() throws Exception {
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.drawingOpenButton).performClick();
        Fragment pad = main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_drawing);
        NotesFragment[] page = new NotesFragment[1];
        // Polls until the pad is visible, its child page for notes id 1 exists and that page's
        // view has its bitmap. The one-element array lets the lambda hand the found page out,
        // since a lambda cannot assign a local. Without the bitmap there is no drawing canvas to
        // inspect.
        assertTrue(MainScreen.await(() -> pad.isVisible() && (page[0] = (NotesFragment) pad.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotesFragment && ((NotesFragment) f).mNotesId == 1).findFirst().orElse(null)) != null
                && page[0].mScratchpadView.mCanvasBitmap != null));
        ScratchpadView view = page[0].mScratchpadView;

        stroke(view, 50);
        // The shadow records every draw call on the view's drawing canvas, so the counts below
        // cover both strokes made on this page.
        ShadowCanvas canvas = shadowOf(view.mDrawCanvas);
        assertEquals(3, canvas.getPathPaintHistoryCount()); // the pencil path, drawn on each touch event
        // The second recorded path is taken; its point at index 1 is the line to the move position
        // (150, 50).
        assertEquals(new ShadowPath.Point(150, 50, ShadowPath.Point.Type.LINE_TO), shadowOf(canvas.getDrawnPath(1)).getPoints().get(1));
        // With the eraser selected, the same stroke at y 50 goes back over the pencil line.
        page[0].mEraserImageButton.performClick();
        stroke(view, 50);
        assertEquals(2, canvas.getCirclePaintHistoryCount()); // the eraser clears a disc where the finger went down and where it moved
        // The first disc is centred on the down position, x 10. Its paint carries a PorterDuff
        // transfer mode rather than drawing plainly.
        assertEquals(10, canvas.getDrawnCircle(0).centerX, 0);
        assertTrue(canvas.getDrawnCircle(0).paint.getXfermode() instanceof PorterDuffXfermode);

        // The keyboard button switches the view's text field on, so text can be set on it.
        page[0].mKeyboardImageView.performClick();
        assertTrue(view.mEditText.isEnabled());
        view.mEditText.setText("ATIS K 1013");
        MainScreen.controller.pause().resume(); // the page saves itself when paused
        // The file name is built from the page's notes id, Notes_1.png for id 1, inside the
        // scratchpad storage directory. A non-zero length shows that the pause wrote it.
        File saved = new File(ScratchpadStorage.getInstance().getStorage(), "Notes_" + page[0].mNotesId + ".png");
        assertTrue(saved.length() > 0);

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above drained the intents started so far, so the chooser search below only sees
        // what the share button starts.
        page[0].getView().findViewById(R.id.imageButtonDrawingShare).performClick();
        Intent chooser;
        while (!Intent.ACTION_CHOOSER.equals((chooser = shadowOf(main).getNextStartedActivity()).getAction())) ;
        // The chooser wraps the send intent in its EXTRA_INTENT extra. The stream is a content URI
        // with the authority com.DradeNor rather than a plain file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.DradeNor", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Clearing first asks for confirmation. The positive button is pressed on the latest
        // dialog, and the main looper is idled so work queued on the main thread runs before the
        // checks.
        page[0].getView().findViewById(R.id.imageButtonDrawingsClear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Both the saved picture and the typed text are gone after the confirmation.
        assertFalse(saved.exists());
        assertEquals("", view.mEditText.getText().toString());
    }

    /**
     * The xhdpi qualifier makes the display density differ from 1, so a size scaled by density
     * would not match the default constant.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void textKeepsItsPixelSizeOnADenseScreen() {
        ScratchpadView view = new ScratchpadView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, ScratchpadView.WIDTH, 600); // at the reference width the 40 px font stays 40 px
        assertEquals(ScratchpadView.DEF_VALUE_FONT_SIZE, view.mEditText.getTextSize(), 0);
    }
}
