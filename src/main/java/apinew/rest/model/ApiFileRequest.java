/*
 * Common shape of the filing requests. Each subclass's builder fills only the fields its command
 * uses and leaves the rest null, and the two enums carry a text value that toString returns.
 */
package apinew.rest.model;

public class ApiFileRequest {

    public String id;
    public CMD cmd;
    public String eobt;
    public String dof;
    public String time;
    public FILING_TYPE filing_type;
    public boolean silent;

    public enum FILING_TYPE {
        normal(""),
        test("test"),
        track("track");

        public final String text;

        FILING_TYPE(String text) {
            this.text = text;
        }

        /**
         * Affects string concatenation and String.valueOf only; Gson writes enum constants by
         * their name, for example "normal".
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Each of the nine constants has text equal to its own name, so toString and name() give the
     * same string.
     */
    public enum CMD {
        FPL("FPL"),
        CNL("CNL"),
        DLA("DLA"),
        FWD("FWD"),
        CHG("CHG"),
        RQP("RQP"),
        ARR("ARR"),
        CHT("CHT"),
        DEP("DEP");

        public final String text;

        CMD(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    public CMD getCmd() {
        return cmd;
    }

    public String getId() {
        return id;
    }

}
