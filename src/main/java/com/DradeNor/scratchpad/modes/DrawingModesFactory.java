/*
 * Returns drawing modes configured with a stroke width and color, either given by the caller or
 * read from resources for the chosen mode type.
 */
package com.DradeNor.scratchpad.modes;

import android.content.Context;
import android.util.SparseArray;

import com.DradeNor.R;

/**
 * Implementation of {@link ModesFactory}, which creates modes for this very this module.
 * This factory automatically configures paint of the modes.
 */

public class DrawingModesFactory implements ModesFactory {

    /**
     * Cache of modes, looked up before a new mode is created.
     */
    public SparseArray<DrawingMode> mModes = new SparseArray<>();

    public Context mContext;

    public DrawingModesFactory(Context context) {
        this.mContext = context;
    }

    @Override
    public DrawingMode getMode(int mode, float strokeWidth, int color) {
        // A mode found in mModes is reused; otherwise a new instance is built. Either way, width
        // and color are applied on every call, so a negative width throws here.
        DrawingMode modeObject = mModes.get(mode);

        if (modeObject == null) {
            modeObject = createDrawingMode(mode);
        }

        modeObject.setStrokeWidth(strokeWidth);
        modeObject.setColor(color);
        return modeObject;
    }

    private DrawingMode createDrawingMode(int mode) {
        switch (mode) {
            case ModeTypes.MODE_PENCIL: {
                return new PencilMode();
            }

            case ModeTypes.MODE_ERASER: {
                return new EraserMode();
            }

            case ModeTypes.MODE_KEYBOARD: {
                return new KeyboardMode();
            }

            default:
                // Any value other than the three ModeTypes constants fails here with
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown drawing mode type: " + mode);
        }
    }

    @Override
    public DrawingMode getMode(int mode) {
        // These zero defaults remain for keyboard mode, which has no resource values; zero passes
        // the non-negative width check.
        float strokeWidth = 0;
        int color = 0;

        switch (mode) {
            case ModeTypes.MODE_PENCIL: {
                strokeWidth = mContext.getResources().getInteger(R.integer.scratchpad_pencil_stroke_width);
                color = mContext.getResources().getColor(R.color.scratchpad_pencil_default_color);
                break;
            }

            case ModeTypes.MODE_ERASER: {
                strokeWidth = mContext.getResources().getInteger(R.integer.scratchpad_eraser_stroke_width);
                color = mContext.getResources().getColor(R.color.scratchpad_eraser_default_color);
                break;
            }

            default:
        }

       // An unknown type falls through the switch and throws in createDrawingMode unless mModes
       // already holds it.
       return getMode(mode, strokeWidth, color);
    }
}
