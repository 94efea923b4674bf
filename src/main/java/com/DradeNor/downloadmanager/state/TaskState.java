/*
 * Concrete state record that executors fill in and hand to result receivers. It can travel as a
 * Parcelable, through CREATOR and the Parcel constructor, or be serialized through StateHolder.
 * writeToParcel writes nine fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. mActiveTasks and mMessage live only in the object and are not parcelled, so a
 * copy rebuilt from a Parcel has 0 and null there. clone gives a field-by-field copy, which is
 * used for snapshots.
 */
package com.DradeNor.downloadmanager.state;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskState implements StateHolder, Parcelable, Cloneable {

   /**
    * Parcelable requires this; Android calls it to rebuild single instances and arrays when
    * unparcelling.
    */
   public static final Parcelable.Creator<TaskState> CREATOR = new Parcelable.Creator<TaskState>() {
        public TaskState createFromParcel(Parcel in) {
            return new TaskState(in);
        }

        public TaskState[] newArray(int size) {
            return new TaskState[size];
        }
    };
    public long mTaskId;
    public int mTaskType;
    public int mStateCode;
    public String mFilePath;
    public long mTotalSize;
    public long mDownloadedSize;
    public String mInfo;
    public String mExtra;


    public int mActiveTasks;
    public String mMessage;

    public String mUserEmail;

    /**
     * Reads must follow the writeToParcel order exactly. A field added to one method must be added
     * at the same position in the other, or every later value shifts into the wrong field.
     */
    public TaskState(Parcel in) {
        this.mTaskId = in.readLong();
        this.mTaskType = in.readInt();
        this.mStateCode = in.readInt();
        this.mFilePath = in.readString();
        this.mTotalSize = in.readLong();
        this.mDownloadedSize = in.readLong();
        this.mInfo = in.readString();
        this.mExtra = in.readString();
        this.mUserEmail = in.readString();
    }

    /**
     * Leaves every other field at 0 or null; the broadcast methods fill in what they need with
     * setters.
     */
    public TaskState(long taskId) {
        this.mTaskId = taskId;
    }

    public TaskState(long taskId, int taskType, int stateCode, String filePath, long totalSize, long downloadedSize, String info, String extra, String userEmail) {
        this.mTaskId = taskId;
        this.mTaskType = taskType;
        this.mStateCode = stateCode;
        this.mFilePath = filePath;
        this.mTotalSize = totalSize;
        this.mDownloadedSize = downloadedSize;
        this.mInfo = info;
        this.mExtra = extra;
        this.mUserEmail = userEmail;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        this.mTaskId = taskId;
    }

    public int getTaskType() {
        return mTaskType;
    }

    public void setTaskType(int taskType) {
        this.mTaskType= taskType;
    }

    public int getStateCode() {
        return mStateCode;
    }

    public void setStateCode(int stateCode) {
        this.mStateCode = stateCode;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.mDownloadedSize = downloadedSize;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getExtra() { return mExtra; }

    public void setExtra(String extra) { mExtra = extra; }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String email) {
        mUserEmail = email;
    }

    public int getActiveTasks() {
        return mActiveTasks;
    }

    public void setActiveTasks(int activeTasks) {
        mActiveTasks = activeTasks;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Returns 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(mTaskId);
        parcel.writeInt(mTaskType);
        parcel.writeInt(mStateCode);
        parcel.writeString(mFilePath);
        parcel.writeLong(mTotalSize);
        parcel.writeLong(mDownloadedSize);
        parcel.writeString(mInfo);
        parcel.writeString(mExtra);
        parcel.writeString(mUserEmail);
    }

    /**
     * super.clone succeeds because the class implements Cloneable, so the catch is not reached.
     * The copy shares the same String references, which is enough because Strings are immutable.
     */
    @Override
    public TaskState clone() {
        TaskState result = null;
        try {
            result = (TaskState) super.clone();
        } catch (CloneNotSupportedException e) {
            // Do nothing
        }
        return result;
    }
}
