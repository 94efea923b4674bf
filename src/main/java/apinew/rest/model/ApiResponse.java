/*
 * Base reply type whose only state is a status object; the other replies in this package extend
 * it. It can travel between Android components as a Parcelable, but writeToParcel and the Parcel
 * constructor handle only the status, so fields added by subclasses are not written to the Parcel.
 */
package apinew.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import apinew.model.Status;

public class ApiResponse implements Parcelable {
    /**
     * Starts non-null, so a reply built with the no-arg constructor has a status even when nothing
     * assigns one.
     */
    public Status status = new Status();

    public Status getStatus() {
        return status;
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

    private ApiResponse(Parcel in) {
        // Reads with Status's class loader, matching the single writeParcelable call in
        // writeToParcel.
        this.status = in.readParcelable(Status.class.getClassLoader());
    }

    public ApiResponse() {
    }

    public static final Creator<ApiResponse> CREATOR = new Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel source) {
            return new ApiResponse(source);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };
}
