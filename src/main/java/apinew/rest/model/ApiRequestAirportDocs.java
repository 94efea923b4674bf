/*
 * Builds an airport-document request made of an ICAO code and an optional nested filter object.
 * The builder creates the Filter only when the first filter setter is called, so a request built
 * with only setIcao has a null filter. Filter's constructor is private, so only the builder can
 * create one.
 */
package apinew.rest.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ApiRequestAirportDocs {

    @SerializedName("icao")
    public final String mIcao;

    @SerializedName("filter")
    public final Filter mFilter;

    private ApiRequestAirportDocs(String icao, Filter filter) {
        mIcao = icao;
        mFilter = filter;
    }

    public static class Builder {

        public String icao;
        public Filter filter;

        public Builder setIcao(String icao) {
            this.icao = icao;
            return this;
        }

        public Builder setAirportURN(String airportURN) {
            getFilter().airportURN = airportURN;
            return this;
        }

        public Builder setAipType(String aipType) {
            getFilter().AipType = aipType;
            return this;
        }

        public Builder setEffectiveDate(String effectiveDate) {
            getFilter().EffectiveDate = effectiveDate;
            return this;
        }

        public Builder setOrigFileName(String origFileName) {
            getFilter().OrigFileName = origFileName;
            return this;
        }

        public Builder setDocid(String docid) {
            getFilter().docid = docid;
            return this;
        }

        public Builder setProduct_id(String product_id) {
            getFilter().product_id = product_id;
            return this;
        }

        /**
         * build hands over the builder's own Filter object, so filter setters called after build
         * still change the request already built.
         */
        public ApiRequestAirportDocs build() {
            // TextUtils.isEmpty is true for null or zero-length text, so either becomes ZZZZ;
            // whitespace-only text passes through unchanged.
            return new ApiRequestAirportDocs(TextUtils.isEmpty(icao) ? "ZZZZ" : icao, filter);
        }

        /**
         * Creates the Filter on first use, then returns the same instance, so each setter
         * overwrites only its own field.
         */
        private Filter getFilter() {
            if (filter == null) {
                filter = new Filter();
            }
            return filter;
        }

    }

    public static final class Filter {

        @SerializedName("airportURN")
        public String airportURN;

        /**
         * SerializedName keeps the exact mixed casing of these JSON keys, for example AipType and
         * EffectiveDate.
         */
        @SerializedName("AipType")
        public String AipType;

        @SerializedName("EffectiveDate")
        public String EffectiveDate;

        @SerializedName("OrigFileName")
        public String OrigFileName;

        @SerializedName("docid")
        public String docid;

        @SerializedName("product_id")
        public String product_id;

        private Filter() {}

    }

    /**
     * Each constant matches one of the six Filter field names.
     */
    public enum FILTER_OPTIONS {
        docid,
        AipType,
        EffectiveDate,
        OrigFileName,
        product_id,
        airportURN
    }

}
