/*
 * Data-file entry that extends ProductContent. The constructor passes id, hash, path, size and
 * last-modified time to the base class and keeps the Gson-mapped validity window, file name and
 * display name here. The effective_from and effective_to values stay as raw strings; nothing here
 * parses or checks them.
 */
package com.DradeNor.activity.data.core.model;

import apinew.model.ProductContent;

import com.google.gson.annotations.SerializedName;

public class DataFileModel extends ProductContent {
    @SerializedName("effective_from")
    public final String mEffectiveFrom;

    @SerializedName("effective_to")
    public final String mEffectiveTo;

    @SerializedName("file_name")
    public final String mFileName;

    @SerializedName("display_name")
    public final String mDisplayName;

    /**
     * The first five arguments go to ProductContent in the same order, so callers must keep that
     * order.
     */
    public DataFileModel(String id, String fileHash, String path,
                         long size, long lastModified, String effectiveFrom,
                         String effectiveTo, String fileName, String displayName) {
        super(id, fileHash, path, size, lastModified);

        mEffectiveFrom = effectiveFrom;
        mEffectiveTo = effectiveTo;
        mFileName = fileName;
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEffectiveFrom() {
        return mEffectiveFrom;
    }

    public String getEffectiveTo() {
        return mEffectiveTo;
    }

    public String getFileName() {
        return mFileName;
    }
}
