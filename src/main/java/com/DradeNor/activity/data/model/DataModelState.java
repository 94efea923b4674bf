/*
 * Combines a downloadable DataModel entry with its download state. The entry adds a kind (zip file
 * or one of two sync types), the remote file name and an optional second related model, while
 * every StateHolder method is passed on to a separately attached holder. All constructors end in
 * the seven-argument one, which gives id, name, download URL, local path and date to DataModel and
 * keeps the remote file name here; type defaults to TYPE_ZIP. setStateHolder must be called before
 * the forwarding accessors are used, because only getStateCode handles a missing holder.
 */
package com.DradeNor.activity.data.model;

import androidx.annotation.Nullable;

import com.DradeNor.database.model.DataModel;
import com.DradeNor.downloadmanager.state.StateHolder;

public class DataModelState extends DataModel implements StateHolder {

    public final static int TYPE_ZIP = 0;
    public final static int TYPE_SYNC_WAYPOINTS = 1;
    public final static int TYPE_SYNC_SID_STAR = 2;
    /**
     * Set once by a constructor: TYPE_ZIP unless a type is passed.
     */
    public final int mType;
    /**
     * Remote file name; DataModelStateComparator orders entries by it.
     */
    public final String mFileName;
    /**
     * Null unless given to a constructor or to setSecondDataModel; it is separate from the state
     * holder and is not reached through it.
     */
    public DataModelState mDataModelLocal; // second, related data model
    /**
     * Target of all StateHolder calls. It is null until setStateHolder runs, and until then every
     * forwarding method except getStateCode throws NullPointerException.
     */
    public StateHolder mStateHolder;

    public DataModelState(String id, String name, String remoteFileName, String downloadUrl,
            String localPath, String date) {
        this(id, name, remoteFileName, downloadUrl, localPath, date, TYPE_ZIP);
    }

    public DataModelState(String id, String name, String remoteFileName, String downloadUrl,
            String localPath, String date, DataModelState dataModelLocal) {
        // Chains with TYPE_ZIP and then stores the second model, since the this() call must come
        // first.
        this(id, name, remoteFileName, downloadUrl, localPath, date, TYPE_ZIP);
        mDataModelLocal = dataModelLocal;
    }

    public DataModelState(String id, String name, String remoteFileName, String downloadUrl,
            String localPath, String date, DataModelState dataModelLocal, int type) {
        this(id, name, remoteFileName, downloadUrl, localPath, date, type);
        mDataModelLocal = dataModelLocal;
    }

    public DataModelState(String id, String name, String remoteFileName, String downloadUrl,
            String localPath, String date, int type) {
        // remoteFileName is not passed to DataModel; it is kept only in mFileName.
        super(id, name, downloadUrl, localPath, date);
        mType = type;
        mFileName = remoteFileName;
    }

    @Override
    public long getDownloadedSize() {
        return mStateHolder.getDownloadedSize();
    }

    @Override
    public String getExtra() {
        return mStateHolder.getExtra();
    }

    public String getFileName() {
        return mFileName;
    }

    @Override
    public String getFilePath() {
        return mStateHolder.getFilePath();
    }

    @Override
    public String getInfo() {
        return mStateHolder.getInfo();
    }

    /**
     * Return second DataModelState, to get separate data update or Additional state holder.
     *
     * @return second date model state
     */
    @Nullable
    public DataModelState getSecondDataModel() {
        return mDataModelLocal;
    }

    @Override
    public int getStateCode() {
        // Returns 0 when no holder is attached, so callers can read a state code before
        // setStateHolder.
        return mStateHolder == null ? 0 : mStateHolder.getStateCode();
    }

    @Override
    public long getTaskId() {
        return mStateHolder.getTaskId();
    }

    @Override
    public int getTaskType() {
        return mStateHolder.getTaskType();
    }

    @Override
    public long getTotalSize() {
        return mStateHolder.getTotalSize();
    }

    public int getType() {
        return mType;
    }

    @Override
    public String getUserEmail() {
        return mStateHolder.getUserEmail();
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        mStateHolder.setDownloadedSize(downloadedSize);
    }

    @Override
    public void setExtra(String extra) {
        mStateHolder.setExtra(extra);
    }

    @Override
    public void setFilePath(String filePath) {
        mStateHolder.setFilePath(filePath);
    }

    @Override
    public void setInfo(String info) {
        mStateHolder.setInfo(info);
    }

    /**
     * Used to get separate data update or Additional state holder.
     *
     * @param dataModelLocal is second DataModelState to set
     */
    public void setSecondDataModel(DataModelState dataModelLocal) {
        mDataModelLocal = dataModelLocal;
    }

    @Override
    public void setStateCode(int stateCode) {
        mStateHolder.setStateCode(stateCode);
    }

    public void setStateHolder(StateHolder stateHolder) {
        // Replaces the holder. Later reads and writes go to the new one, and values held by the
        // old one are not carried over.
        mStateHolder = stateHolder;
    }

    @Override
    public void setTaskId(long taskId) {
        mStateHolder.setTaskId(taskId);
    }

    @Override
    public void setTaskType(int taskType) {
        mStateHolder.setTaskType(taskType);
    }

    @Override
    public void setTotalSize(long totalSize) {
        mStateHolder.setTotalSize(totalSize);
    }

    @Override
    public void setUserEmail(String userEmail) {
        mStateHolder.setUserEmail(userEmail);
    }
}
