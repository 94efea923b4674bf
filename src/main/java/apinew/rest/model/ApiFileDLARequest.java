/*
 * Builds an ApiFileRequest whose cmd is fixed to DLA; the builder constructor requires an id plus
 * dof and eobt strings, and filing type and silent are optional chained setters. The constructor
 * copies the builder's values into the inherited fields and leaves time null. If filingType is
 * never called, filing_type stays null rather than normal, and silent stays false.
 */
package apinew.rest.model;

public class ApiFileDLARequest extends ApiFileRequest {

    public ApiFileDLARequest(DLARequestBuilder dlaRequestBuilder) {
        this.id = dlaRequestBuilder.id;
        this.cmd = dlaRequestBuilder.cmd;
        this.dof = dlaRequestBuilder.dof;
        this.eobt = dlaRequestBuilder.eobt;
        this.filing_type = dlaRequestBuilder.filing_type;
        this.silent = dlaRequestBuilder.silent;
    }

    public static class DLARequestBuilder {

        public final String id;
        public final CMD cmd;
        public final String dof;
        public final String eobt;
        public FILING_TYPE filing_type;
        public boolean silent;

        public DLARequestBuilder(String id, String dof, String eobt) {
            this.id = id;
            this.cmd = CMD.DLA;
            this.dof = dof;
            this.eobt = eobt;
        }

        public ApiFileDLARequest build() {
            return new ApiFileDLARequest(this);
        }

        public DLARequestBuilder filingType(FILING_TYPE filing_type) {
            this.filing_type = filing_type;
            return this;
        }

        public DLARequestBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

    }

}
