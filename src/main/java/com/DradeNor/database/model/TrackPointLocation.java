/*
 * Represents one GPS fix of a track. It is built either from stored values or directly from an
 * Android Location, and getXml turns it into an XML POINT fragment. Times are epoch milliseconds,
 * formatted in UTC by one shared static formatter. For a fix built from a Location, the point and
 * track ids start at zero and are filled in later through the setters.
 */
package com.DradeNor.database.model;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TrackPointLocation {

    public static int STATUS_SAVED_LOCALLY = 0;
    public static int STATUS_SENT_TO_SERVER = 1;

    /**
     * Converts metres to feet: 100 m of altitude becomes about 328.08 in the XML output.
     */
    public static final double METERS_TO_FEET_COEFFICIENT = 3.2808;
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // Runs once when the class loads, so getXml and toString both print times in UTC
        // regardless of the device time zone.
        SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public long mPointId; // represent record id in Database
    public long mTrackId;
    public final double mLat;
    public final double mLon;
    public final double mAltitude;
    public long mDateTime;
    public final boolean mSent;
    public boolean mTakeOff;
    public boolean mLanded;

    public TrackPointLocation(long pointId, long trackId, double lat, double lon, double altitude, long dateTime, boolean sent, boolean takeOff, boolean landed) {
        this.mPointId = pointId;
        this.mTrackId = trackId;
        this.mLat = lat;
        this.mLon = lon;
        this.mAltitude = altitude;
        this.mDateTime = dateTime;
        this.mSent = sent;
        this.mTakeOff = takeOff;
        this.mLanded = landed;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public long getPointId() {
        return mPointId;
    }

    public long getTrackId() {
        return mTrackId;
    }

    /**
     * Builds TIME, LAT and LON first. It adds TAKEOFF and LANDED elements only when their flags
     * are true, and ends with ALTITUDE converted from metres to feet. For example, a fix at 100 m
     * with neither flag has no TAKEOFF or LANDED element and an altitude near 328.08.
     */
    public String getXml() {
        String xml = "<POINT><TIME>" + SIMPLE_DATE_FORMAT.format(new Date(mDateTime)) + "</TIME><LAT>" + this.mLat + "</LAT><LON>" + this.mLon + "</LON>";
        if (this.mTakeOff) {
            xml = xml + "<TAKEOFF>true</TAKEOFF>";
        }
        if (this.mLanded) {
            xml = xml + "<LANDED>true</LANDED>";
        }
        return xml + "<ALTITUDE>" + (this.mAltitude * METERS_TO_FEET_COEFFICIENT) + "</ALTITUDE></POINT>";
    }

    public boolean isLanded() {
        return mLanded;
    }

    public boolean isSent() {
        return mSent;
    }

    public boolean isTakeOff() {
        return mTakeOff;
    }

    public void setDateTime(long dateTime) {
        this.mDateTime = dateTime;
    }

    public void setLanded(boolean landed) {
        mLanded = landed;
    }

    public void setPointId(long pointId) {
        this.mPointId = pointId;
    }

    public void setTakeOff(boolean takeOff) {
        this.mTakeOff = takeOff;
    }

    public void setTrackId(long trackId) {
        this.mTrackId = trackId;
    }

    @Override
    public String toString() {
        return "TrackPointLocation{mPointId=" + this.mPointId + ", mTrackId=" + this.mTrackId + ", mLat=" + this.mLat + ", mLon=" + this.mLon + ", mAltitude=" + this.mAltitude + ", mDateTime='" + SIMPLE_DATE_FORMAT.format(new Date(this.mDateTime)) + "', mSent=" + this.mSent + ", mTakeOff=" + this.mTakeOff + ", mLanded=" + this.mLanded + "}";
    }

    public TrackPointLocation(Location location) {
        // Ids start at zero here; setPointId and setTrackId, or direct field writes, fill them in
        // afterwards.
        this.mPointId = 0;
        this.mTrackId = 0;
        this.mLat = location.getLatitude();
        this.mLon = location.getLongitude();
        this.mAltitude = location.getAltitude();
        // getTimeInMillis gives epoch milliseconds, which do not depend on the calendar's time
        // zone, so this is simply the current time; the fix time carried by location is not used.
        this.mDateTime = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        this.mSent = false;
        this.mTakeOff = false;
        this.mLanded = false;
    }
}
