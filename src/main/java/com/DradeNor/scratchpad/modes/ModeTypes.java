package com.DradeNor.scratchpad.modes;

/**
 * Types of the drawing modes.
 */

public interface ModeTypes {
    /**
     * These values key the modes cache and the factory switches, so they must stay distinct.
     */
    int MODE_PENCIL = 0;
    int MODE_ERASER = 1;
    int MODE_KEYBOARD = 2;
}
