/*
 * Reply whose JSON "data" array becomes a list of BPDoc entries, which the getter returns as they
 * are.
 */
package apinew.rest.model;

import com.DradeNor.activity.briefing.BPDoc;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseBriefingPack extends ApiResponse {
    @SerializedName("data")
    public List<BPDoc> bpDocumentsList;

    public List<BPDoc> getBpDocumentsList() {
        return bpDocumentsList;
    }
}
