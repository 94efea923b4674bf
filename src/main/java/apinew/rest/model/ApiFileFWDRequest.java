/*
 * Builds an ApiFileRequest whose cmd is fixed to FWD; the builder constructor requires an id plus
 * dof and eobt strings, and filing type and silent are optional chained setters. The constructor
 * copies the builder's values into the inherited fields and leaves time null. If filingType is
 * never called, filing_type stays null rather than normal, and silent stays false.
 */
package apinew.rest.model;

public class ApiFileFWDRequest extends ApiFileRequest {

    public ApiFileFWDRequest(FWDRequestBuilder fwdRequestBuilder) {
        this.id = fwdRequestBuilder.id;
        this.cmd = fwdRequestBuilder.cmd;
        this.dof = fwdRequestBuilder.dof;
        this.eobt = fwdRequestBuilder.eobt;
        this.filing_type = fwdRequestBuilder.filing_type;
        this.silent = fwdRequestBuilder.silent;
    }

    public static class FWDRequestBuilder {

        public final String id;
        public final CMD cmd;
        public final String dof;
        public final String eobt;
        public FILING_TYPE filing_type;
        public boolean silent;

        public FWDRequestBuilder(String id, String dof, String eobt) {
            this.id = id;
            this.cmd = CMD.FWD;
            this.dof = dof;
            this.eobt = eobt;
        }

        public ApiFileFWDRequest build() {
            return new ApiFileFWDRequest(this);
        }

        public FWDRequestBuilder filingType(FILING_TYPE filing_type) {
            this.filing_type = filing_type;
            return this;
        }

        public FWDRequestBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

    }

}
