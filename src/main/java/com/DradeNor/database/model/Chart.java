/*
 * Describes an installed map chart: content id, product id, activation flag and time, version and
 * heading, with the file name derived from the content id.
 */
package com.DradeNor.database.model;

public class Chart {
    public final String mContentId; // name of downloaded chart file without the .mbtiles extension
    public final int mProductId; // chart's product id
    public final boolean mActive; // true if activated
    public String mActivatedAt; // date of chart activation
    public final long mVersion; // version of chart
    public final String mHeading; // chart heading

    public Chart(String contentId, int productId, boolean active, long version, String heading) {
        // Starts as an empty string rather than null, so getActivatedAt returns "" until
        // setActivatedAt is called; it is the only mutable field.
        mActivatedAt = "";
        mContentId = contentId;
        mProductId = productId;
        mActive = active;
        mVersion = version;
        mHeading = heading;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getProductId() {
        return mProductId;
    }

    public boolean isActive() {
        return mActive;
    }

    public String getActivatedAt() {
        return mActivatedAt;
    }

    public void setActivatedAt(String activatedAt) {
        mActivatedAt = activatedAt;
    }

    public long getVersion() {
        return mVersion;
    }

    public String getHeading() {
        return mHeading;
    }

    public String getFileName() {
        // Appends the extension to the content id, for example content id "abc" gives
        // "abc.mbtiles"; a null id would give "null.mbtiles".
        return mContentId + ".mbtiles";
    }

    @Override
    public String toString() {
        return "Chart{" +
                "mContentId='" + mContentId + '\'' +
                ", mProductId=" + mProductId +
                ", mActive=" + mActive +
                ", mActivatedAt=" + mActivatedAt +
                ", mVersion=" + mVersion +
                ", mHeading='" + mHeading + '\'' +
                '}';
    }
}
