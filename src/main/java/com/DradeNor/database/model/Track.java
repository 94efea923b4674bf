/*
 * Holds one recorded flight track and its sync state. Status and overlap are stored as raw ints.
 * The nested enums supply the index values they are compared with, and isOverlapped is where the
 * overlap int is mapped back. Only the sync time and the overlap value are non-final fields.
 */
package com.DradeNor.database.model;

public class Track {

    /**
     * Index 1 marks a track that overlaps one on the server; isOverlapped tests mOverlapped
     * against it.
     */
    public enum OVERLAPPED_WITH_SERVER {
        NO_OVERLAPPED(0), OVERLAPPED(1);

        public final int mIndex;

        OVERLAPPED_WITH_SERVER(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

    }
    /**
     * Each status carries a fixed index from 0 to 4; getIndex returns it as an int so it can be
     * compared with int fields such as mStatus.
     */
    public enum STATUS {

        NEW(0), DRAFT(1), ACTIVE(2), LANDED(3), ARCHIVE(4);

        public final int mIndex;

        STATUS(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    public final long mTrackId;
    public final int mFlightId;
    public final int mAutoCreated;
    public final int mStatus;
    public final long mDateTime;
    public long mDateTimeSynced;
    public final String mUserEmail;
    public final String mAircraftId;
    public int mOverlapped;

    public Track(long trackId, int flightId, int autoCreated, int status, long dateTime, long dateTimeSynced, String userEmail, String aircraftId, int overlapped) {
        this.mTrackId = trackId;
        this.mFlightId = flightId;
        this.mAutoCreated = autoCreated;
        this.mStatus = status;
        this.mDateTime = dateTime;
        this.mDateTimeSynced = dateTimeSynced;
        this.mUserEmail = userEmail;
        this.mAircraftId = aircraftId;
        this.mOverlapped = overlapped;
    }

    public String getAircraftId() {
        return mAircraftId;
    }

    public int getAutoCreated() {
        return mAutoCreated;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public long getDateTimeSynced() {
        return mDateTimeSynced;
    }

    public int getFlightId() {
        return mFlightId;
    }

    public int getOverlapped() {
        return mOverlapped;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTrackId() {
        return mTrackId;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    /**
     * Only the exact value 1 counts as overlapped; 0 and any other stored number give false.
     */
    public boolean isOverlapped() {
        return mOverlapped == OVERLAPPED_WITH_SERVER.OVERLAPPED.getIndex();
    }

    public void setDateTimeSynced(long dateTimeSynced) {
        this.mDateTimeSynced = dateTimeSynced;
    }

    @Override
    public String toString() {
        return "Track{mTrackId=" + this.mTrackId + ", mFlightId=" + this.mFlightId + ", mAutoCreated=" + this.mAutoCreated + ", mStatus=" + this.mStatus + ", mDateTime=" + this.mDateTime + ", mDateTimeSynced=" + this.mDateTimeSynced + ", mUserEmail='" + this.mUserEmail + "', mAircraftId='" + this.mAircraftId + "', mOverlapped=" + this.mOverlapped + "}";
    }
}
