package apinew.rest.model;

import com.DradeNor.activity.briefing.BPDoc;

import java.util.List;

import unnamed.JsonKey;

public class ApiResponseBriefingPack extends ApiResponse {
    /**
     * Briefing pack documents as read from the "data" field.
     */
    @JsonKey("data")
    public List<BPDoc> bpDocumentsList;

    public List<BPDoc> getBpDocumentsList() {
        return bpDocumentsList;
    }
}
