/*
 * Cuts a path back to the storage root in front of its first "Android" segment, and builds the
 * app's files folder under a root unless the path already holds the package name.
 */
package com.DradeNor.files.utils;

import lorrevio.App;

public class StoragePathFormatter {
    public static String formatStoragePath(String path) {
        try {
            // For "/storage/sd/Android/data/p" the index is 12, giving "/storage/sd/"; a path
            // without the word comes back unchanged.
            int androidIndex = path.indexOf("Android");
            if (androidIndex >= 0) {
                return path.substring(0, androidIndex);
            }
            return path;
        } catch (Exception e) {
            return path;
        }
    }

    public static String getPathToFiles(String storagePath) {
        if (storagePath.contains(App.getAppContext().getPackageName())) {
            return storagePath;
        }
        return storagePath+"/Android/data/" + App.getAppContext().getPackageName() + "/files";
    }
}
