package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Determine possible storage options for this device. Two major categories
 * of storage are public "external" storage and private "internal" storage.
 */
public class StorageOptions {


    public static final ArrayList<String> mMounts = new ArrayList<>();
    public static final ArrayList<String> mVold = new ArrayList<>();
    public static String[] labels;
    public static String[] paths;
    public static int count = 0;

    public static void compareMountsWithVold() {
        for (int i = 0; i < mMounts.size(); i++) {
            String mount = mMounts.get(i);
            if (!mVold.contains(mount))
                mMounts.remove(i--);
        }
        mVold.clear();
    }

    @SuppressLint("NewApi")
    public static ArrayList<StorageItem> determineStorageOptions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            ArrayList<StorageItem> items = new ArrayList<>();

            File[] list = context.getExternalFilesDirs(null);

            for (File f : list) {
                String path = null;

                try {
                    path = f.getAbsolutePath();
                    StorageItem item = new StorageItem(path, "");

                    items.add(item);

                } catch (NullPointerException e) {
                    // issues with unmounted external storage and getAbsolutePath
                }
                if (items.size() == 0) {
                    //file isn't mounted, so add something usable
                    File externalFilesDir = context.getExternalFilesDir(null);
                    if (externalFilesDir != null) {
                        path = externalFilesDir.getAbsolutePath();

                        StorageItem item = new StorageItem(path, "");
                        items.add(item);
                    }
                }
            }
            return items;
        } else {
            readMountsFile();
            readVoldFile();
            compareMountsWithVold();
            testAndCleanMountsList();
            return setProperties();

        }

    }

    public static void readMountsFile() {
        /*
         * Scan the /proc/mounts file and look for lines like this:
         * /dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync,nosuid,nodev,
         * noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime
         * =0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors
         * =remount-ro 0 0
         *
         * When one is found, split it into its elements and then pull out the
         * path to the that mount point and add it to the arraylist
         */

        // the default mount point is always included
        mMounts.add("/mnt/sdcard");

        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    // element 1 in the line is the mount point
                    String element = lineElements[1];
                    // don't add the default mount path
                    // it's already in the list.
                    if (!element.equals("/mnt/sdcard"))
                        mMounts.add(element);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readVoldFile() {
        /*
         * Scan the /system/etc/vold.fstab file and look for lines like this:
         * dev_mount sdcard /mnt/sdcard 1
         * When one is found, split it into its elements and then pull out the
         * path to the that mount point and add it to the arraylist
         * some devices are missing the vold file entirely
         * so we add a path here to make sure the list always
         * includes the path to the first sdcard, whether real
         * or emulated.
         */
        mVold.add("/mnt/sdcard");
        try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"))) {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    String element = lineElements[2];

                    if (element.contains(":"))
                        element = element.substring(0, element.indexOf(":"));

                    if (!element.equals("/mnt/sdcard"))
                        mVold.add(element);
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static ArrayList<StorageItem> setProperties() {
        Constants.mMounts = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();


        if (mMounts.size() > 0) {
            int off = 0;
            if (Environment.isExternalStorageRemovable()
                    && !Environment.isExternalStorageEmulated()) {

                labelList.add("External SD Card " + (1));
                off = 1;
            } else {
                labelList.add("Internal Storage");
            }
            if (mMounts.size() > 1)
                for (int i = 1; i < mMounts.size(); i++) {
                    String part = "External SD Card " + (i + off);
                    labelList.add(part);
                }
        }

        labels = new String[labelList.size()];
        labelList.toArray(labels);

        paths = new String[mMounts.size()];
        mMounts.toArray(paths);

        Constants.mMounts = (ArrayList<String>) mMounts.clone();
        Constants.mLabels = (ArrayList<String>) labelList.clone();

        count = Math.min(labels.length,
                paths.length);

        LogUtils.LOGD("mount", "mMounts.size(): " + mMounts.size() + " mLabels.size(): " + labelList.size());

        ArrayList<StorageItem> volumes = new ArrayList<>();

        for (int i = 0; i < mMounts.size(); i++) {
            String mount = mMounts.get(i);

            File root = new File(mount);
            // not sure about this check
            if (root.exists()) {
                StorageItem item = new StorageItem(mMounts.get(i), labelList.get(i));
                volumes.add(item);
            }
        }
        mMounts.clear();
        return volumes;
    }

    /**
     * Small function to double check the added mount points. Any mount point
     * that does not exist, is not a directory or is not writable is removed
     * from the list
     */
    public static void testAndCleanMountsList() {
        for (int i = 0; i < mMounts.size(); i++) {
            String mount = mMounts.get(i);
            File root = new File(mount);
            // not sure about this check
            if (!root.exists() || !root.isDirectory() || !root.canWrite())
                mMounts.remove(i--);
        }
    }

}
