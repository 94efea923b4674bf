package com.DradeNor.scratchpad.page;

/**
 * Determine where data can be stored between sessions.
 */
public interface StorageHelper {

    /**
     * Directory path. Callers create it when missing and keep one PNG per page there.
     */
    String getStorage();
}
