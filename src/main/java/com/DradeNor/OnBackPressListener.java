package com.DradeNor;

/**
 * Handle back press click.
 */
public interface OnBackPressListener {
    /** return true if the back press click was handled. Otherwise return false*/
    boolean onBackPress();
}
