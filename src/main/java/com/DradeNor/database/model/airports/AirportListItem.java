/*
 * Extends an Airport with the state a list row needs: an id, favourite and downloaded flags, a
 * search-order string, a distance, and download-task state. Task state lives in an optional
 * StateHolder; each task getter reads from it when one is attached and otherwise returns a fixed
 * default, and each task setter writes through only when a holder is attached. A holder must
 * therefore be set with setStateHolder before the task setters are called, or their values are
 * dropped. Equality and hashing combine Airport's own equals and hashCode with every added field.
 */
package com.DradeNor.database.model.airports;

import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.database.model.Airport;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

public class AirportListItem extends Airport implements ListItemWrapper {
    /**
     * Returned by getUniqueId as the item's identity; fixed at construction, unlike the other
     * added fields.
     */
    public final int mUUID;
    public boolean mIsDownloaded;
    public boolean mIsFavourite;
    public StateHolder mStateHolder;
    public String mSearchOrder;
    public float mDistance;

    /**
     * The airport goes to the superclass constructor; no holder is attached, search order starts
     * null and distance 0, so task getters return their defaults until setStateHolder is called.
     */
    public AirportListItem(Airport airport, int uuid, boolean isFavourite, boolean isDownloaded) {
        super(airport);
        mUUID = uuid;
        mIsFavourite = isFavourite;
        mIsDownloaded = isDownloaded;
    }

    /**
     * Flips the favourite flag, so true becomes false and false becomes true; setFavorite sets it
     * to a given value instead.
     */
    public void triggerFavourite() {
        mIsFavourite = !mIsFavourite;
    }

    public String getSearchOrder() {
        return mSearchOrder;
    }

    public void setSearchOrder(String searchOrder) {
        mSearchOrder = searchOrder;
    }

    public boolean isFavourite() {
        return mIsFavourite;
    }

    public void setFavorite(boolean favourite) {
        this.mIsFavourite = favourite;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.mIsDownloaded = downloaded;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        this.mDistance = distance;
    }

    @Override
    public boolean isAirport() {
        return true;
    }

    @Override
    public int getUniqueId() {
        return mUUID;
    }

    /**
     * Replaces any earlier holder, so later reads see only the new holder's values; passing null
     * sends every task getter back to its default.
     */
    @Override
    public void setStateHolder(StateHolder stateHolder) {
        this.mStateHolder = stateHolder;
    }

    @Override
    public int getStateCode() {
        if (mStateHolder != null) {
            return mStateHolder.getStateCode();
        }
        // default state code when no state holder is attached
        return TaskStateConstants.STATE_NOT_RUNNING;
    }

    @Override
    public void setStateCode(int code) {
        // With no holder the code is silently discarded; every task setter below behaves the same
        // way.
        if (mStateHolder != null) {
            mStateHolder.setStateCode(code);
        }
    }

    @Override
    public long getTaskId() {
        if (mStateHolder != null) {
            return mStateHolder.getTaskId();
        }
        return TaskStateConstants.UNKNOWN_TASK_ID;
    }

    @Override
    public void setTaskId(long taskId) {
        if (mStateHolder != null) {
            mStateHolder.setTaskId(taskId);
        }
    }

    @Override
    public String getFilePath() {
        if (mStateHolder != null) {
            return mStateHolder.getFilePath();
        }
        return null;
    }

    @Override
    public void setFilePath(String path) {
        if (mStateHolder != null) {
            mStateHolder.setFilePath(path);
        }
    }

    @Override
    public String getUserEmail() {
        if (mStateHolder != null) {
            return mStateHolder.getUserEmail();
        }
        return null;
    }

    @Override
    public void setUserEmail(String email) {
        if (mStateHolder != null) {
            mStateHolder.setUserEmail(email);
        }
    }

    @Override
    public int getTaskType() {
        if (mStateHolder != null) {
            return mStateHolder.getTaskType();
        }
        // default task type when no state holder is attached
        return TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS;
    }

    @Override
    public void setTaskType(int type) {
        if (mStateHolder != null) {
            mStateHolder.setTaskType(type);
        }
    }

    @Override
    public long getTotalSize() {
        if (mStateHolder != null) {
            return mStateHolder.getTotalSize();
        }
        // With no holder the size reads as 0, which looks the same as a holder that stores 0.
        return 0;
    }

    @Override
    public void setTotalSize(long totalSize) {
        if (mStateHolder != null) {
            mStateHolder.setTotalSize(totalSize);
        }
    }

    @Override
    public long getDownloadedSize() {
        if (mStateHolder != null) {
            return mStateHolder.getDownloadedSize();
        }
        return 0;
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        if (mStateHolder != null) {
            mStateHolder.setDownloadedSize(downloadedSize);
        }
    }

    @Override
    public String getExtra() {
        if (mStateHolder != null) {
            return mStateHolder.getExtra();
        }
        return null;
    }

    @Override
    public void setExtra(String extra) {
        if (mStateHolder != null) {
            mStateHolder.setExtra(extra);
        }
    }

    @Override
    public String getInfo() {
        if (mStateHolder != null) {
            return mStateHolder.getInfo();
        }
        return null;
    }

    @Override
    public void setInfo(String info) {
        if (mStateHolder != null) {
            mStateHolder.setInfo(info);
        }
    }

    /**
     * Needs the exact class and a matching Airport equals, then compares every added field;
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AirportListItem.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AirportListItem that = (AirportListItem) o;

        if (mUUID != that.mUUID) return false;
        if (mIsFavourite != that.mIsFavourite) return false;
        if (mIsDownloaded != that.mIsDownloaded) return false;
        if (Float.compare(that.mDistance, mDistance) != 0) return false;
        // Null-safe: two missing holders are equal, and otherwise the holder's own equals decides.
        if (mStateHolder != null ? !mStateHolder.equals(that.mStateHolder) : that.mStateHolder != null)
            return false;
        return mSearchOrder != null ? mSearchOrder.equals(that.mSearchOrder) : that.mSearchOrder == null;
    }

    /**
     * Starts from Airport's hash and folds in each added field with multiplier 31. Because the
     * flags, holder, search order and distance can change, changing an item while it is stored in
     * a hash-based set or map leaves it under an outdated hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mUUID;
        result = 31 * result + (mIsFavourite ? 1 : 0);
        result = 31 * result + (mIsDownloaded ? 1 : 0);
        result = 31 * result + (mStateHolder != null ? mStateHolder.hashCode() : 0);
        result = 31 * result + (mSearchOrder != null ? mSearchOrder.hashCode() : 0);
        // Distances 0.0f and -0.0f both add 0 here because -0.0f != +0.0f is false; equals still
        // tells them apart, which is allowed since unequal objects may share a hash. NaN gives its
        // canonical bits, which matches equals.
        result = 31 * result + (mDistance != +0.0f ? Float.floatToIntBits(mDistance) : 0);
        return result;
    }

    /**
     * Shows only the fields this class adds; none of the Airport values appear.
     */
    @Override
    public String toString() {
        return "AirportListItem{" +
                "mUUID=" + mUUID +
                ", mIsFavourite=" + mIsFavourite +
                ", mIsDownloaded=" + mIsDownloaded +
                ", mStateHolder=" + mStateHolder +
                ", mSearchOrder='" + mSearchOrder + '\'' +
                ", mDistance=" + mDistance +
                '}';
    }
}
