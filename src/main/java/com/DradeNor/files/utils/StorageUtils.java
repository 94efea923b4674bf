/*
 * Helpers for device storage: moving scratchpad files from a fixed folder under shared storage
 * into the user's scratchpad folder, byte-copying files, reporting free megabytes for a path and
 * summing sizes in a folder tree. The move uses copyFile and deletes a source only after its copy
 * reports success. Free space comes from StatFs, falling back to the shared storage root when the
 * given path is rejected.
 */
package com.DradeNor.files.utils;

import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.Utils;

import static utils.LogUtils.LOGD;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class StorageUtils {

    public static final String TAG = StorageUtils.class.getSimpleName();
    /**
     * Bytes per megabyte (1024 * 1024), despite the name; the divisor in getAvailableSpaceMB.
     */
    public static final int KB_TO_MB = 1048576;
    /**
     * Megabytes held back from the free-space figure by getAvailableSpaceWithCacheMB.
     */
    public static final int CACHE_SIZE_MB = 128;

    public static void copyScratchpadFilesToUserFolder() {
        File scratchpadDir = new File(Utils.getStorage() + "/dradenor/scratchpad/");
        File userDir = new File(Utils.getScratchpadStorage());
        // Nothing to move when the source folder is missing or is a plain file.
        if (!scratchpadDir.exists() || !scratchpadDir.isDirectory()) return;

        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        // Checked after mkdirs, so a failed creation also ends the move here rather than failing
        // file by file.
        if (!userDir.canWrite()) {
            LOGD("SCRATCHPAD", "No access to user scratchpad folder");
            return;
        }
        String[] scratchpadFiles = scratchpadDir.list(); // no access to directory will cause 'list' to return 'null'
        if (scratchpadFiles == null) return;
        for (int i = 0; i < scratchpadFiles.length; i++) {
            File oldFile = new File(scratchpadDir, scratchpadFiles[i]);
            if (!oldFile.exists()) continue;

            File newFile = new File(userDir, scratchpadFiles[i]);
            try {
                newFile.createNewFile();
                // The source is deleted only after a copy that reports success, so a failed copy
                // leaves the original in place.
                if (copyFile(oldFile, newFile)) {
                    oldFile.delete();
                }
            } catch (IOException e) {
                LOGD("SCRATCHPAD", e.getMessage());
            }
        }
    }

    /**
     * Copies src to dst in 8 KB chunks and returns true only when every read and write finished;
     * on an IOException it logs and returns false, and dst may be left partly written.
     */
    public static boolean copyFile(File src, File dst) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);

            byte[] buffer = new byte[8 * 1024];
            int nread;
            while ((nread = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, nread);
            }
            return true;
        } catch (IOException e) {
            LOGD("FileCopy", e.getMessage());
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Returns free megabytes, rounded down, on the filesystem holding destPath; null means the
     * shared storage root. The folder is created first since StatFs throws
     * IllegalArgumentException for a path it cannot stat, and that case is retried on the storage
     * root.
     */
    public static long getAvailableSpaceMB(String destPath) {
        if (destPath == null) {
            destPath = Utils.getStorage();
        }
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        StatFs fss;
        try {
            fss = new StatFs(destPath);
        } catch (IllegalArgumentException ex) {
            LOGD(TAG, ex.getMessage());
            destPath = Utils.getStorage();
            fss = new StatFs(destPath);
        }
        final long availableInMb;
        long freeBlocks, blockSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // noinspection deprecation
            blockSize = fss.getBlockSize();
            // noinspection deprecation
            freeBlocks = fss.getAvailableBlocks();
        } else {
            blockSize = fss.getBlockSizeLong();
            freeBlocks = fss.getAvailableBlocksLong();
        }
        // Example: 1,000,000 free blocks of 4096 bytes are 4,096,000,000 bytes, which divided by
        // 1048576 truncates to 3906 MB.
        availableInMb = (freeBlocks * blockSize) / KB_TO_MB;
        LOGD(TAG, destPath + ": available mb:" + availableInMb);
        return availableInMb;
    }


    public static long getAvailableSpaceWithCacheMB(String destPath){
        // Goes negative when less than 128 MB is free.
        return getAvailableSpaceMB(destPath)  - CACHE_SIZE_MB;
    }

    /**
     * Total bytes of all plain files beneath folder, recursing into subfolders; a missing folder,
     * an unlistable folder or a plain file passed in counts as 0.
     */
    public static long getFolderSize(File folder) {
        if (!folder.exists()) return 0;

        long length = 0;
        File[] files = folder.listFiles(); // null when the folder cannot be listed or is not a folder
        if (files == null) return 0;
        for (File file : files) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += getFolderSize(file);
            }
        }
        return length;
    }
}
