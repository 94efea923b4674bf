/*
 * Reply that holds airport documents from the JSON "data" array, plus an optional progress record
 * that code attaches while documents for several airports are being fetched. The progress field
 * and its counts are transient, so Gson skips them by default despite @Expose. They exist only in
 * memory and are set through setProgress or the FetchingProgress constructor.
 */
package apinew.rest.model;

import androidx.annotation.Nullable;

import apinew.model.ApiAirportDocumentWrapper;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponseAirportDocs extends ApiResponse {
    @SerializedName("data")
    public List<ApiAirportDocumentWrapper> mDocuments;

    @Expose
    public transient FetchingProgress mFetchingProgress;

    public List<ApiAirportDocumentWrapper> getDocuments() {
        return mDocuments;
    }

    /**
     * Null unless setProgress has stored a record.
     */
    @Nullable
    public FetchingProgress getFetchingProgress() {
        return mFetchingProgress;
    }

    public void setDocuments(List<ApiAirportDocumentWrapper> documents) {
        mDocuments = documents;
    }

    public void setProgress(@Nullable FetchingProgress progress) {
        mFetchingProgress = progress;
    }

    @Override
    public String toString() {
        return "ApiResponseAirportDocs{" +
                "mDocuments=" + mDocuments +
                '}';
    }

    /**
     * Pairs the number of airports received so far with the total expected, for example 3 of 10.
     */
    public static class FetchingProgress {
        @Expose
        public transient int mReceivedAirportsCount;
        @Expose
        public transient int mTotalAirportsCount;

        /**
         * Takes the total first and the received count second, the reverse of the field order
         * above.
         */
        public FetchingProgress(int totalUpdateAirportsCount, int updatedAirportsCount) {
            mTotalAirportsCount = totalUpdateAirportsCount;
            mReceivedAirportsCount = updatedAirportsCount;
        }

        public int getReceivedAirportsCount() {
            return mReceivedAirportsCount;
        }

        public int getTotalAirportsCount() {
            return mTotalAirportsCount;
        }
    }
}
