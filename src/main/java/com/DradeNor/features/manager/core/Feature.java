package com.DradeNor.features.manager.core;

public interface Feature {
    /**
     * Only STATE_AVAILABLE counts as available. The holder treats unknown and not-available alike.
     */
    int STATE_UNKNOWN = 0;
    int STATE_AVAILABLE = 1;
    int STATE_NOT_AVAILABLE = 2;

    /**
     * Get unique SKU id of feature.
     *
     * @return SKU id
     */
    String getSku();

    /**
     * Get state of feature
     *
     * @return one of the STATE_ constants
     */
    int getState();
}
