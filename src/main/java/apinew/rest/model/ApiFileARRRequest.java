/*
 * Builds an ApiFileRequest whose cmd is fixed to ARR; the builder constructor requires an id and a
 * time, and filing type and silent are optional chained setters. The constructor copies the
 * builder's values into the inherited public fields and leaves eobt and dof null. If the setters
 * are never called, filing_type stays null and silent stays false.
 */
package apinew.rest.model;

public class ApiFileARRRequest extends ApiFileRequest {

    public ApiFileARRRequest(ARRRequestBuilder arrRequestBuilder) {
        this.id = arrRequestBuilder.id;
        this.cmd = arrRequestBuilder.cmd;
        this.time = arrRequestBuilder.time;
        this.filing_type = arrRequestBuilder.filing_type;
        this.silent = arrRequestBuilder.silent;
    }

    public static class ARRRequestBuilder {

        public final String id;
        public final CMD cmd;
        public final String time;
        public FILING_TYPE filing_type;
        public boolean silent;

        public ARRRequestBuilder(String id, String time) {
            this.id = id;
            this.cmd = CMD.ARR;
            this.time = time;
        }

        public ApiFileARRRequest build() {
            return new ApiFileARRRequest(this);
        }

        public ARRRequestBuilder filingType(FILING_TYPE filing_type) {
            this.filing_type = filing_type;
            return this;
        }

        public ARRRequestBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

    }

}
