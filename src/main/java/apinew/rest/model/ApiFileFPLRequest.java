/*
 * Builds an ApiFileRequest whose cmd is fixed to FPL; only an id is required, and filing type and
 * silent are optional chained setters. The constructor copies the builder's values into the
 * inherited fields, leaving time, eobt and dof null. filing_type stays null unless filingType is
 * called.
 */
package apinew.rest.model;

public class ApiFileFPLRequest extends ApiFileRequest {

    public ApiFileFPLRequest(FPLRequestBuilder fplRequestBuilder) {
        this.id = fplRequestBuilder.id;
        this.cmd = fplRequestBuilder.cmd;
        this.filing_type = fplRequestBuilder.filing_type;
        this.silent = fplRequestBuilder.silent;
    }

    public static class FPLRequestBuilder {

        public final String id;
        public final CMD cmd;
        public FILING_TYPE filing_type;
        public boolean silent;

        public FPLRequestBuilder(String id) {
            this.id = id;
            this.cmd = CMD.FPL;
        }

        public ApiFileFPLRequest build() {
            return new ApiFileFPLRequest(this);
        }

        public FPLRequestBuilder filingType(FILING_TYPE filing_type) {
            this.filing_type = filing_type;
            return this;
        }

        public FPLRequestBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

    }

}
