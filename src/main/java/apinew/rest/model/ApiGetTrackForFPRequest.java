/*
 * Request body holding one mutable long id, sent under the JSON key "id".
 */
package apinew.rest.model;

public class ApiGetTrackForFPRequest {

    public long id;

    public ApiGetTrackForFPRequest(long id) {
        this.id = id;
    }

}
