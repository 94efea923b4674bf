/*
 * Holds an ades identifier with its latitude and longitude as final strings. The coordinates stay
 * text, so any parsing is left to whoever reads them.
 */
package com.DradeNor.activity.quickfile.event;

public class EventUpdateAdes {

    public final String mAdes;
    public final String mAdesLat;
    public final String mAdesLon;

    public EventUpdateAdes(String ades, String adesLat, String adesLon) {
        mAdes = ades;
        mAdesLat = adesLat;
        mAdesLon = adesLon;
    }

    public String getAdes() {
        return mAdes;
    }

    public String getAdesLat() {
        return mAdesLat;
    }

    public String getAdesLon() {
        return mAdesLon;
    }
}
