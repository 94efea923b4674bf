/*
 * Models a NAT airway record as a non-point route part: identifier, sequence, source and
 * destination names and URNs, direction, validity and an optional waypoint list. It reports
 * PartType.AIRWAY_NAT, has no location, and uses mIdent for both its name and route string.
 * initPartExtras replaces mIdent and the validity flag and ignores the location. Waypoints are set
 * separately and stay null until setWaypoints is called.
 */
package com.DradeNor.database.model;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;

import java.util.ArrayList;

public class AirwayNAT implements IRoutePart {
    public int mId;
    public int mSequence;
    public String mIdent;
    public String mSource;
    public String mDest;
    public String mDestUrn;
    public String mSrcUrn;
    public String mDirection;
    public boolean mIsValid;
    public ArrayList<Waypoint> mWaypoints;

    /**
     * The no-argument form leaves mDirection null; only the full constructor substitutes "<>" for
     * a missing direction.
     */
    public AirwayNAT() {}

    public AirwayNAT(int id, int sequence, String ident, String source, String dest, String srcUrn, String destUrn, String direction) {
        mId = id;
        mSequence = sequence;
        mIdent = ident;
        mSource = source;
        mDest = dest;
        mSrcUrn = srcUrn;
        mDestUrn = destUrn;
        // A null or empty direction becomes "<>"; for example direction "" gives "<>", while a
        // non-empty string is stored as is.
        mDirection = TextUtils.isEmpty(direction) ? "<>" : direction;
    }

    public int getId() {
        return mId;
    }

    public int getSequence() {
        return mSequence;
    }

    public String getIdent() {
        return mIdent;
    }

    public String getSource() {
        return mSource;
    }

    public String getDest() {
        return mDest;
    }

    public String getSrcUrn() {
        return mSrcUrn;
    }

    public String getDestUrn() {
        return mDestUrn;
    }

    public String getDirection() {
        return mDirection;
    }

    @Override
    public String getName() {
        return mIdent;
    }

    @NonNull
    @Override
    public PartType getPartType() {
        return PartType.AIRWAY_NAT;
    }

    @Nullable
    @Override
    public Location getGoogleLocation() {
        // No coordinates exist for the airway itself, matching isPoint returning false.
        return null;
    }

    @Override
    public void initPartExtras(boolean isValidPoint, String pointIdent, Location pointLocation) {
        // Only the flag and identifier are stored; the pointLocation argument is discarded.
        mIsValid = isValidPoint;
        mIdent = pointIdent;
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public String toRouteString() {
        return mIdent;
    }

    public ArrayList<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    public void setWaypoints(ArrayList<Waypoint> waypoints) {
        mWaypoints = waypoints;
    }

    @Override
    public String toString() {
        return "AirwayNAT{" +
                "mId=" + mId +
                ", mSequence=" + mSequence +
                ", mIdent='" + mIdent + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mDest='" + mDest + '\'' +
                ", mSrcUrn='" + mSrcUrn + '\'' +
                ", mDestUrn='" + mDestUrn + '\'' +
                ", mDirection='" + mDirection + '\'' +
                ", mIsValid=" + mIsValid +
                '}';
    }
}
