/*
 * Formats byte sizes for display and checks whether all chart files of a product are on disk.
 * Every formatter is built through getFormatter, so output uses space grouping and a dot decimal
 * separator whatever the device locale. readableFileSize picks a 1024-based unit,
 * readableFileSizeMod does the same with no fraction digit, and readableFileSizeMB always scales
 * to megabytes.
 */
package com.DradeNor;

import com.DradeNor.database.Db;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

    public final static String MB = "MB";


    public static DecimalFormat getFormatter(String pattern) {
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        // The US symbols are kept except for grouping: 1234567 with "#,##0" becomes "1 234 567".
        decimalFormatSymbols.setGroupingSeparator(' ');
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat;
    }

    /**
     * Returns true only when the product has at least one document and every "<id>.mbtiles" file
     * exists; an empty id list gives false.
     */
    public static boolean isProductDownloaded(int productId) {
        ArrayList<String> urnsList = Db.getChartsSQL().getDocumentsIdsByProductId(productId);
        boolean isDownloaded = !urnsList.isEmpty();
        for (String id : urnsList)
        {
            if(!utils.Utils.check_file_map_exists(id + ".mbtiles"))
            {
                isDownloaded = false;
                break;
            }
        }
        return isDownloaded;
    }

    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        double b = size;
        // The unit index is the whole part of log base 1024 of the size: 1536 gives 1, and
        // 1536/1024 = 1.5 prints "1.5 kB".
        int digitGroups = (int) (Math.log10(b) / Math.log10(1024.0));
        DecimalFormat decimalFormat = getFormatter("#,##0.#");
        return decimalFormat.format(b / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static String readableFileSizeInMBNoUnit(long size) {
        if (size <= 0) {
            return "0";
        }

        DecimalFormat decimalFormat = getFormatter("#,##0");
        // Division is in double: 3145728 bytes gives 3.0 and prints "3". Non-positive sizes give
        // "0", so readableFileSizeMB then returns "0 MB".
        return decimalFormat.format(size / (Math.pow(1024, 2)));
    }

    public static String readableFileSizeMB(long size) {
        return readableFileSizeInMBNoUnit(size) + " " + MB;
    }


    /**
     * This method is a modification of readableFileSize without the fractional digit.
     */
    public static String readableFileSizeMod(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        double b = size;
        int digitGroups = (int) (Math.log10(b) / Math.log10(1024.0));
        DecimalFormat decimalFormat = getFormatter("#,##0");
        // Same unit choice as readableFileSize, but the value is rounded to a whole number with
        // DecimalFormat's default half-even rounding: 1536 gives 1.5, which prints "2 kB".
        return decimalFormat.format(b / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
