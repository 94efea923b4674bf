/*
 * One warning of a status, parcelled as subject and then message. The private Parcel constructor
 * reads the two strings back in that same order. CREATOR is what Status passes to
 * createTypedArrayList to rebuild its warnings list.
 */
package apinew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of status.warnings: an optional subject line and its message.
 */
public class Warning implements Parcelable {

    public String subject;

    public String message;

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Warning{subject='" + subject + "', message='" + message + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subject);
        dest.writeString(this.message);
    }

    public Warning() {
    }

    private Warning(Parcel in) {
        this.subject = in.readString();
        this.message = in.readString();
    }

    /**
     * Both strings may be null. writeString and readString carry null through the parcel
     * unchanged.
     */
    public static final Creator<Warning> CREATOR = new Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel source) {
            return new Warning(source);
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };
}
