/*
 * Holds an immutable file path and view-only flag, and writes them to a Parcel and reads them
 * back, e.g. to pass through an intent.
 */
package com.radaee.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file for the PDF viewer's list: its path and whether it may only be viewed.
 */
public class FileInfo implements Parcelable {
    private final String mFilePath;
    private final boolean mViewOnly;

    public FileInfo(String filePath, boolean viewOnly) {
        mFilePath = filePath;
        mViewOnly = viewOnly;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other mixes up the values.
     */
    protected FileInfo(Parcel in) {
        mFilePath = in.readString();
        // The flag travels as a single byte, 1 or 0, and any non-zero byte reads back as true.
        mViewOnly = in.readByte() != 0;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isViewOnly() {
        return mViewOnly;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeByte((byte) (mViewOnly ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
