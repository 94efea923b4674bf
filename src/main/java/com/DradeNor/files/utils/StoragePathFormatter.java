package com.DradeNor.files.utils;

import lorrevio.App;

public class StoragePathFormatter {
    /**
     * Returns the part before the first "Android", e.g. "/sdcard/Android/data/x" gives "/sdcard/".
     * A null path comes back as null.
     */
    public static String formatStoragePath(String str) {
        try {
            int indexOf = str.indexOf("Android");
            if (indexOf >= 0) {
                return str.substring(0, indexOf);
            }
            return str;
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * A path already containing the package name is kept as it is.
     */
    public static String getPathToFiles(String storagePath) {
        if (storagePath.contains(App.getAppContext().getPackageName())) {
            return storagePath;
        }
        return storagePath+"/Android/data/" + App.getAppContext().getPackageName() + "/files";
    }
}
