/*
 * Holds an adep identifier and its latitude and longitude as final strings. The coordinates stay
 * text, so any numeric parsing falls to the receiver.
 */
package com.DradeNor.activity.quickfile.event;

public class EventUpdateAdep {

    public final String mAdep;
    public final String mAdepLat;
    public final String mAdepLon;

    public EventUpdateAdep(String adep, String adepLat, String adepLon) {
        mAdep = adep;
        mAdepLat = adepLat;
        mAdepLon = adepLon;
    }

    public String getAdep() {
        return mAdep;
    }

    public String getAdepLat() {
        return mAdepLat;
    }

    public String getAdepLon() {
        return mAdepLon;
    }
}
