/*
 * Parcelable record of one document tied to an ifplId, carrying an int type code, a filename and a
 * description so it can travel between Android components in Bundles or Intents. The static
 * CREATOR rebuilds instances through the Parcel constructor, which reads the fields in the exact
 * order writeToParcel writes them.
 */
package rr.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BPDoc implements Parcelable {

    /**
     * Integer codes meant for typeId, running 0 through 16; nothing in this class checks that
     * typeId is one of them.
     */
    public static final int typeSummary = 0;
    public static final int typeFplan = 1;
    public static final int typeFlog = 2;
    public static final int typeWind = 3;
    public static final int typeMetar = 4;
    public static final int typeNotam = 5;
    public static final int typeMB = 6;
    public static final int typeRaim = 7;
    public static final int typeEnroute = 8;
    public static final int typeSigWX = 9;
    public static final int typeAcUKWIK = 10;
    public static final int typeUserDoc = 11;
    public static final int typeRWY_PERF_ADEP_TO = 12;
    public static final int typeRWY_PERF_ADEP_LD = 13;
    public static final int typeRWY_PERF_ADES_TO = 14;
    public static final int typeRWY_PERF_ADES_LD = 15;
    public static final int typeIcing = 16;

    public static final Parcelable.Creator<BPDoc> CREATOR = new Parcelable.Creator<BPDoc>() {
        @Override
        public BPDoc createFromParcel(@NonNull Parcel parcel) {

            return new BPDoc(parcel);
        }

        @Override
        public BPDoc[] newArray(int size) {

            return new BPDoc[size];
        }
    };
    public String ifplId;
    public int typeId;
    public String filename;
    public String description;

    public BPDoc(Context context, String ifplId, int typeId, String filename, String description) {
        this.ifplId = ifplId;
        this.typeId = typeId;
        this.filename = filename;
        this.description = description;
    }

    public String getDescription() {

        return description;
    }

    public String getFilename() {

        return filename;
    }

    public String getIFPLID() {

        return ifplId;
    }

    public int getTypeId() {

        return typeId;
    }

    @Override
    public int describeContents() {

        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {

        // Write order is ifplId, typeId, filename, description; the Parcel constructor must read
        // in this same order or the fields are misread.
        parcel.writeString(ifplId);
        parcel.writeInt(typeId);
        parcel.writeString(filename);
        parcel.writeString(description);
    }

    /**
     * Called by CREATOR; reads back in writeToParcel's order, and a string written as null comes
     * back as null.
     */
    public BPDoc(Parcel parcel) {
        ifplId = parcel.readString();
        typeId = parcel.readInt();
        filename = parcel.readString();
        description = parcel.readString();
    }
}
