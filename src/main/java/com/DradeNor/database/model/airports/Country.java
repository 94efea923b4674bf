/*
 * Holds one country entry for the airports list: a fixed id, name and total and favourite airport
 * counts, plus a changeable installed count and expanded and downloaded flags. It also acts as a
 * StateHolder by forwarding every task-state getter and setter to a separately attached
 * StateHolder, so download progress can be read from the list entry itself. Until setStateHolder
 * is called, the getters return fixed defaults and the setters do nothing, so a holder must be
 * attached before any state write has an effect.
 */
package com.DradeNor.database.model.airports;

import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

public class Country implements ListItemWrapper, StateHolder {
    /**
     * Returned by getUniqueId as this entry's list id.
     */
    public final int mUUID;
    public final String mCountryName;
    public final int mAllAirportsCount;
    public final int mFavouriteAirportsCount;
    /**
     * The only count that is not final, so it can be refreshed through setInstalledAirportsCount
     * after airports are installed or removed.
     */
    public int mInstalledAirportsCount;
    /**
     * Null until setStateHolder runs; it is public, so it can also be assigned directly, and every
     * StateHolder method checks it for null.
     */
    public StateHolder mStateHolder;
    /**
     * Starts false, so a new country entry is collapsed until setExpanded(true) is called.
     */
    public boolean mIsExpanded;
    public boolean mIsDownloaded;

    public Country(int uuid, String countryName, boolean isDownloaded, int all_airports_count, int fav_airports_count, int installed_airports_count) {
        mUUID = uuid;
        mCountryName = countryName;
        mIsDownloaded = isDownloaded;
        mAllAirportsCount = all_airports_count;
        mFavouriteAirportsCount = fav_airports_count;
        mInstalledAirportsCount = installed_airports_count;
    }

    public int getAllAirportsCount() {
        return mAllAirportsCount;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public int getFavouriteAirportsCount() {
        return mFavouriteAirportsCount;
    }

    public int getInstalledAirportsCount() {
        return mInstalledAirportsCount;
    }

    public void setInstalledAirportsCount(int installedAirportsCount) {
        this.mInstalledAirportsCount = installedAirportsCount;
    }

    @Override
    public int getUniqueId() {
        return mUUID;
    }

    @Override
    public boolean isAirport() {
        // A country entry always reports itself as not being an airport.
        return false;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean mIsExpanded) {
        this.mIsExpanded = mIsExpanded;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.mIsDownloaded = isDownloaded;
    }

    @Override
    public void setStateHolder(StateHolder stateHolder) {
        mStateHolder = stateHolder;
    }

    @Override
    public int getStateCode() {
        // With no holder attached, the state reads as not running, so a fresh entry looks idle.
        return (mStateHolder != null) ? mStateHolder.getStateCode() : TaskStateConstants.STATE_NOT_RUNNING;
    }

    @Override
    public long getTaskId() {
        return (mStateHolder != null) ? mStateHolder.getTaskId() : TaskStateConstants.UNKNOWN_TASK_ID;
    }

    @Override
    public int getTaskType() {
        // Without a holder the task type defaults to the airport-documents download type rather
        // than to some empty value.
        return (mStateHolder != null) ? mStateHolder.getTaskType() : TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS;
    }

    @Override
    public long getTotalSize() {
        // Sizes read as 0 without a holder, so the totals and downloaded amounts agree that
        // nothing has been fetched.
        return (mStateHolder != null) ? mStateHolder.getTotalSize() : 0;
    }

    @Override
    public long getDownloadedSize() {
        return (mStateHolder != null) ? mStateHolder.getDownloadedSize() : 0;
    }

    @Override
    public String getExtra() {
        return (mStateHolder != null) ? mStateHolder.getExtra() : null;
    }

    @Override
    public String getFilePath() {
        return (mStateHolder != null) ? mStateHolder.getFilePath() : null;
    }

    @Override
    public String getInfo() {
        return (mStateHolder != null) ? mStateHolder.getInfo() : null;
    }

    @Override
    public String getUserEmail() {
        return (mStateHolder != null) ? mStateHolder.getUserEmail() : null;
    }

    @Override
    public void setStateCode(int stateCode) {
        // The value is dropped, not stored, when no holder is attached, so a holder attached later
        // will not see it.
        if (mStateHolder != null) {
            mStateHolder.setStateCode(stateCode);
        }
    }

    @Override
    public void setTaskId(long taskId) {
        if (mStateHolder != null) {
            mStateHolder.setTaskId(taskId);
        }
    }

    @Override
    public void setTaskType(int taskType) {
        if (mStateHolder != null) {
            mStateHolder.setTaskType(taskType);
        }
    }

    @Override
    public void setTotalSize(long totalSize) {
        if (mStateHolder != null) {
            mStateHolder.setTotalSize(totalSize);
        }
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        if (mStateHolder != null) {
            mStateHolder.setDownloadedSize(downloadedSize);
        }
    }

    @Override
    public void setExtra(String extra) {
        if (mStateHolder != null) {
            mStateHolder.setExtra(extra);
        }
    }

    @Override
    public void setFilePath(String filePath) {
        if (mStateHolder != null) {
            mStateHolder.setFilePath(filePath);
        }
    }

    @Override
    public void setInfo(String info) {
        if (mStateHolder != null) {
            mStateHolder.setInfo(info);
        }
    }

    @Override
    public void setUserEmail(String userEmail) {
        if (mStateHolder != null) {
            mStateHolder.setUserEmail(userEmail);
        }
    }
}
