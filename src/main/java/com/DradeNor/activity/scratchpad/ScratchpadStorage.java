/*
 * Provides the scratchpad storage location as a lazily created process-wide singleton that
 * implements StorageHelper.
 */
package com.DradeNor.activity.scratchpad;

import com.DradeNor.scratchpad.page.StorageHelper;

import utils.Utils;

public class ScratchpadStorage implements StorageHelper {

    public static ScratchpadStorage getInstance() {
        // The holder class is loaded, and INSTANCE built, only on the first call here.
        return DownloadManagerHolder.INSTANCE;
    }

    @Override
    public String getStorage() {
        return Utils.getScratchpadStorage();
    }

    public static class DownloadManagerHolder {

        public static final ScratchpadStorage INSTANCE = new ScratchpadStorage();
    }
}
