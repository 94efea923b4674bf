/*
 * Builds an ApiFileRequest whose cmd is fixed to DEP; the builder constructor requires an id and a
 * time, and filing type and silent are optional chained setters. The constructor copies the
 * builder's values into the inherited public fields and leaves eobt and dof null. If the setters
 * are never called, filing_type stays null and silent stays false.
 */
package apinew.rest.model;

public class ApiFileDEPRequest extends ApiFileRequest {

    public ApiFileDEPRequest(DEPRequestBuilder depRequestBuilder) {
        this.id = depRequestBuilder.id;
        this.cmd = depRequestBuilder.cmd;
        this.time = depRequestBuilder.time;
        this.filing_type = depRequestBuilder.filing_type;
        this.silent = depRequestBuilder.silent;
    }

    public static class DEPRequestBuilder {

        public final String id;
        public final CMD cmd;
        public final String time;
        public FILING_TYPE filing_type;
        public boolean silent;

        public DEPRequestBuilder(String id, String time) {
            this.id = id;
            this.cmd = CMD.DEP;
            this.time = time;
        }

        public ApiFileDEPRequest build() {
            return new ApiFileDEPRequest(this);
        }

        public DEPRequestBuilder filingType(FILING_TYPE filing_type) {
            this.filing_type = filing_type;
            return this;
        }

        public DEPRequestBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

    }

}
