/*
 * Immutable request body holding one plan string, serialized under the key "plan".
 */
package apinew.rest.model;

public class ApiBriefingPackRequest {

    public final String plan;

    public ApiBriefingPackRequest(String plan) {
        this.plan = plan;
    }

    public String getPlan() {
        return plan;
    }
}
