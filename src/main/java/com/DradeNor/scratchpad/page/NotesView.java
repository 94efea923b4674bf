package com.DradeNor.scratchpad.page;

import android.graphics.Bitmap;

import com.DradeNor.scratchpad.modes.DrawingMode;

/**
 * This interfaces allows to implement any user interface for presented which will allow to draw the expected content.
 * Interface also is generally designed for notes page.
 */
public interface NotesView {
    void onStartLoading();

    /**
     * The bitmap may be null when no stored image exists for the page.
     */
    void onFinishLoading(Bitmap bitmap);

    void onClearNotes();

    void updateToolbar(int modeType);

    void onDrawingModeChange(DrawingMode drawingMode);

    Bitmap getBitmap();

    /**
     * Sharing calls this with Color.BLACK, while saving uses getBitmap without a color.
     */
    Bitmap getBitmap(int backgroundColor);
}
