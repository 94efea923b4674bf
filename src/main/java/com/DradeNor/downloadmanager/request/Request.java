/*
 * Request carries a roaming flag and an optional Bundle of extras to the download service inside
 * an intent, and its Parcelable support writes and reads those two fields in the same order.
 */
package com.DradeNor.downloadmanager.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is Base class for requests, which will be used for send some actions to Service.
 */
public class Request implements Parcelable {

    public Bundle mExtras;
    public boolean mRoamingAllowed;

    public Request() {
    }

    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public Request setAllowedOverRoaming(boolean allowedOverRoaming) {
        this.mRoamingAllowed = allowedOverRoaming;
        return this;
    }

    public void setExtras(Bundle extras) {
        this.mExtras = extras;
    }

    // for Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    // for Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the byte, then the bundle; Request(Parcel) must read them in this same order or
        // the fields come back mixed.
        dest.writeByte((byte) (mRoamingAllowed ? 1 : 0));
        dest.writeBundle(mExtras);
    }

    // for Parcelable
    public Request(Parcel in) {
        // Any nonzero byte reads back as true.
        mRoamingAllowed = in.readByte() != 0;
        mExtras = in.readBundle();
    }

    // for Parcelable
    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
