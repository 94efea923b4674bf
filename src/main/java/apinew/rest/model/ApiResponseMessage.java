/*
 * Parcelable reply that is not an ApiResponse subclass and whose only state is a StatusMessage. It
 * writes that status to the Parcel and reads it back, in the same way that ApiResponse handles its
 * Status.
 */
package apinew.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import apinew.model.Status;
import apinew.model.StatusMessage;

public class ApiResponseMessage implements Parcelable {

    public StatusMessage getStatus() {
        return status;
    }

    /**
     * Has no initializer, so it stays null until deserialization or the Parcel constructor sets
     * it, unlike ApiResponse's status.
     */
    public StatusMessage status;

    public ApiResponseMessage() {

    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.status, 0);
    }

    /**
     * Public, unlike ApiResponse's Parcel constructor; CREATOR calls it to rebuild the object from
     * a Parcel.
     */
    public ApiResponseMessage(Parcel in) {
        this.status = in.readParcelable(Status.class.getClassLoader());
    }

    public static final Parcelable.Creator<ApiResponseMessage> CREATOR = new Parcelable.Creator<ApiResponseMessage>() {
        @Override
        public ApiResponseMessage createFromParcel(Parcel source) {
            return new ApiResponseMessage(source);
        }

        @Override
        public ApiResponseMessage[] newArray(int size) {
            return new ApiResponseMessage[size];
        }
    };
}
