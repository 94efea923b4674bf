/*
 * Holds one procedure row: identifier, runway, route and terminator text with their URN keys, MEA
 * and MAA strings, a distance and a flag passed in as SID. Every field is final except the deleted
 * marker.
 */
package com.DradeNor.database.model;

public class SidStar {

    public final long mId;
    public final String mIdent;
    public final String mTerminator;
    public final String mRoute;
    public final String mRWY;
    public final String mMEA;
    public final String mMAA;
    public final boolean mSID;
    public final String mAirportUrn;
    public final String mTerminatorURN;
    public final String mRouteURN;
    public final double mDistance;
    /**
     * Left false by the twelve-argument constructor; only the longer constructor sets it, and no
     * method in this class changes it afterwards.
     */
    public boolean mIsDeleted;

    /**
     * Delegates to the twelve-argument constructor for every final field, then sets the deleted
     * marker; Java requires the this(...) call to come first.
     */
    public SidStar(long id, String ident, String terminator, String route, String rwy, String MEA, String MAA, boolean SID, String airportUrn, String terminatorURN, String routeURN, double distance, boolean mIsDeleted) {
        this(id, ident, terminator, route, rwy, MEA, MAA, SID, airportUrn, terminatorURN, routeURN, distance);
        this.mIsDeleted = mIsDeleted;
    }

    public String getAirportUrn() {
        return mAirportUrn;
    }

    public double getDistance() {
        return mDistance;
    }

    public long getId() {
        return mId;
    }

    public String getIdent() {
        return mIdent;
    }

    public String getMAA() {
        return mMAA;
    }

    public String getMEA() {
        return mMEA;
    }

    public String getRWY() {
        return mRWY;
    }

    public String getRoute() {
        return mRoute;
    }

    public String getRouteURN() {
        return mRouteURN;
    }

    public boolean getSID() {
        return mSID;
    }

    public String getTerminator() {
        return mTerminator;
    }

    public String getTerminatorURN() {
        return mTerminatorURN;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Assigns all final fields; callers that do not pass a deleted state get mIsDeleted left at
     * false.
     */
    public SidStar(long id, String ident, String terminator, String route, String rwy, String MEA, String MAA, boolean SID, String airportUrn, String terminatorURN, String routeURN, double distance) {
        this.mId = id;
        this.mIdent = ident;
        this.mTerminator = terminator;
        this.mRoute = route;
        this.mRWY = rwy;
        this.mMEA = MEA;
        this.mMAA = MAA;
        this.mSID = SID;
        this.mAirportUrn = airportUrn;
        this.mTerminatorURN = terminatorURN;
        this.mRouteURN = routeURN;
        this.mDistance = distance;
    }
}
