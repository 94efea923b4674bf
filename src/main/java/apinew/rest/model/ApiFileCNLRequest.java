/*
 * Builds an ApiFileRequest whose cmd is fixed to CNL; only an id is required, and filing type and
 * silent are optional chained setters. The constructor copies the builder's values into the
 * inherited fields, leaving time, eobt and dof null. filing_type stays null unless filingType is
 * called.
 */
package apinew.rest.model;

public class ApiFileCNLRequest extends ApiFileRequest {

    public ApiFileCNLRequest(CNLRequestBuilder cnlRequestBuilder) {
        this.id = cnlRequestBuilder.id;
        this.cmd = cnlRequestBuilder.cmd;
        this.filing_type = cnlRequestBuilder.filing_type;
        this.silent = cnlRequestBuilder.silent;
    }

    public static class CNLRequestBuilder {

        public final String id;
        public final CMD cmd;
        public FILING_TYPE filing_type;
        public boolean silent;

        public CNLRequestBuilder(String id) {
            this.id = id;
            this.cmd = CMD.CNL;
        }

        public ApiFileCNLRequest build() {
            return new ApiFileCNLRequest(this);
        }

        public CNLRequestBuilder filingType(FILING_TYPE filing_type) {
            this.filing_type = filing_type;
            return this;
        }

        public CNLRequestBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

    }

}
