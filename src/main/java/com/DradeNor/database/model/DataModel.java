/*
 * Describes a downloadable data file by id, name, size, expiry and last update, all kept as
 * strings; only the last update can be changed after construction.
 */
package com.DradeNor.database.model;

public class DataModel {
    public final String mId;
    public final String mName;
    public final String mSize;
    public final String mExpires;
    public String mLastUpdated;

    public DataModel(String id, String name, String size, String expires, String lastUpdate) {
        this.mId = id;
        this.mName = name;
        this.mSize = size;
        this.mExpires = expires;
        this.mLastUpdated = lastUpdate;
    }

    /**
     * Returns mId; the class offers no other getter for the id.
     */
    public String getFileId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getExpires() {
        return mExpires;
    }

    public String getLastUpdate() {
        return mLastUpdated;
    }

    /**
     * setLastUpdated and getLastUpdate share mLastUpdated, which the constructor fills from its
     * lastUpdate argument.
     */
    public void setLastUpdated(String date) {
        mLastUpdated = date;
    }

    public String getSize() {
        return mSize;
    }

    @Override
    public String toString() {
        return "DataModel{" +
                "id='" + mId + '\'' +
                ", name='" + mName + '\'' +
                ", size='" + mSize + '\'' +
                ", lastUpdate='" + mLastUpdated + '\'' +
                ", expires='" + mExpires + '\'' +
                '}';
    }
}
