/*
 * Holds one airway segment record (sequence, source and destination names and URNs, direction and
 * state) and exposes it as a non-point route part. Its name and route string both come from
 * mIdent. initPartExtras overwrites mIdent along with the validity flag and ignores any location,
 * because an airway has no single position. The waypoint list is attached separately through
 * setWaypoints and stays null until then.
 */
package com.DradeNor.database.model;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;

import java.util.ArrayList;

public class Airway implements IRoutePart {
    public int mId;
    public int mSequence;
    public String mIdent;
    public String mState;
    public String mFState;
    public String mSource;
    public String mDest;
    public String mSrcUrn;
    public String mDestUrn;
    public String mDirection;
    public boolean mIsValid;

    public ArrayList<Waypoint> mWaypoints;

    /**
     * Leaves every field at its default, so mDirection is null here rather than the fallback that
     * the other constructor applies.
     */
    public Airway() {}

    public Airway(int id, int sequence, String ident, String state, String fstate, String source, String dest, String srcUrn, String destUrn, String direction) {
        mId = id;
        mSequence = sequence;
        mIdent = ident;
        mState = state;
        mFState = fstate;
        mSource = source;
        mDest = dest;
        mSrcUrn = srcUrn;
        mDestUrn = destUrn;
        // TextUtils.isEmpty covers both null and an empty string, so a null or "" direction is
        // stored as "<>", while any non-empty value is kept unchanged.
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

    public String getState() {
        return mState;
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
        return PartType.AIRWAY;
    }

    @Nullable
    @Override
    public Location getGoogleLocation() {
        // Returns null since isPoint is false and no coordinates are stored for the airway itself.
        return null;
    }

    @Override
    public void initPartExtras(boolean isValidPoint, String pointIdent, Location pointLocation) {
        // The location argument is ignored; only validity and the identifier are taken, which also
        // changes what getName and toRouteString return.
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
        return "Airway{" +
                "mId=" + mId +
                ", mSequence=" + mSequence +
                ", mIdent='" + mIdent + '\'' +
                ", mState='" + mState + '\'' +
                ", mFState='" + mFState + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mDest='" + mDest + '\'' +
                ", mSrcUrn='" + mSrcUrn + '\'' +
                ", mDestUrn='" + mDestUrn + '\'' +
                ", mDirection='" + mDirection + '\'' +
                ", mIsValid=" + mIsValid +
                ", mWaypoints=" + mWaypoints +
                '}';
    }
}
