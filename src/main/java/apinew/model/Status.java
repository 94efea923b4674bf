/*
 * Holds the outcome of an API call and carries it across a Parcel. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order: success as a byte, then code,
 * message and the warnings list. Other fields added later must go into both at matching positions,
 * or every value read after them shifts.
 */
package apinew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The "status" object of every API response. Starts unsuccessful with code 0.
 */
public class Status implements Parcelable {

    public boolean success = false;

    public int code = 0;

    public String message;

    public List<Warning> warnings;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Warning> getWarnings() {
        return warnings;
    }

    @Override
    public String toString() {
        return "Status{" +
                "success=" + success +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", warnings=" + warnings +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is written as one byte, 1 or 0. The constructor reads any nonzero byte back as
        // true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeInt(this.code);
        dest.writeString(this.message);
        // Each Warning writes itself through its own writeToParcel. A null list is marked as null
        // in the parcel, so it is read back as null rather than as an empty list.
        dest.writeTypedList(this.warnings);
    }

    public Status() {
    }

    private Status(Parcel in) {
        this.success = in.readByte() != 0;
        this.code = in.readInt();
        this.message = in.readString();
        // Warning.CREATOR rebuilds each element, so Warning's read order must match its write
        // order.
        this.warnings = in.createTypedArrayList(Warning.CREATOR);
    }

    /**
     * Android finds this public static field named CREATOR by reflection when it unparcels a
     * Status.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
