/*
 * Binds an airport URN, read from "airportURN", to its list of documents under the "plates" key.
 */
package apinew.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ApiAirportDocumentWrapper {

    @SerializedName("airportURN")
    public final String mAirportUrn;

    @SerializedName("plates")
    public final ArrayList<ApiAirportDocument> mDocuments;

    /**
     * The URN is annotated non-null, but documents may be null, so callers of getDocuments must
     * handle a null list.
     */
    public ApiAirportDocumentWrapper(final @NonNull String airportUrn,
                                     final @Nullable ArrayList<ApiAirportDocument> documents) {
        mAirportUrn = airportUrn;
        mDocuments = documents;
    }

    public String getAirportUrn() {
        return mAirportUrn;
    }

    public ArrayList<ApiAirportDocument> getDocuments() {
        return mDocuments;
    }
}
