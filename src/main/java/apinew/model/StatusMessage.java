/*
 * Carries an operation's outcome: a success flag, a Message, a list of Warning entries and an
 * integer code. It implements Parcelable so it can be sent between Android components. The flag
 * and code default to false and 0 until set through the setters or the parser.
 */
package apinew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StatusMessage implements Parcelable {

    public boolean success = false;

    public Message message;

    public List<Warning> warnings;

    public int code = 0;

    public int getCode() {
        return code;
    }

    public Message getMessage() {
        return message;
    }

    public List<Warning> getWarnings() {
        return warnings;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setWarnings(List<Warning> warnings) {
        this.warnings = warnings;
    }

    @Override
    public String toString() {
        return "Status{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", warnings ='" + warnings + '\'' +
                ", code=" + code +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes success as one byte, then the message, the code and the warnings. The Parcel
     * constructor must read in this exact order, or every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.message, 0);
        dest.writeInt(this.code);
        dest.writeTypedList(this.warnings);
    }

    public StatusMessage() {}

    /**
     * Any nonzero byte restores success as true. The warnings come back as a new list built with
     * Warning.CREATOR, or as null if a null list was written.
     */
    private StatusMessage(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readParcelable(Message.class.getClassLoader());
        this.code = in.readInt();
        this.warnings = in.createTypedArrayList(Warning.CREATOR);
    }

    /**
     * Android looks up this field by its name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<StatusMessage> CREATOR = new Parcelable.Creator<StatusMessage>() {
        @Override
        public StatusMessage createFromParcel(Parcel source) {
            return new StatusMessage(source);
        }

        @Override
        public StatusMessage[] newArray(int size) {
            return new StatusMessage[size];
        }
    };
}
