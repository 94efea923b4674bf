package com.DradeNor.scratchpad.modes;

/**
 * ModesFactory helps to keep code organized and provide future implementations by easy creating new {@link DrawingMode}
 * and configuring it.
 */
public interface ModesFactory {

    /**
     * Will provide mode which may not exists in the internal cache and properly configure its paint.
     *
     * @param mode        one of the {@link ModeTypes}
     * @param strokeWidth width of the stroke.
     * @param color       color of the pencil.
     * @return new DrawingMode.
     */
    DrawingMode getMode(int mode, float strokeWidth, int color);

    /**
     * From default configuration picks the best value for the certain mode.
     *
     * @param mode one of the {@link ModeTypes}
     * @return configured {@link DrawingMode}
     */
    DrawingMode getMode(int mode);
}
