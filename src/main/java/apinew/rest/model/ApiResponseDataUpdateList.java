/*
 * Reply whose JSON "data" array becomes a list of DataModelState entries, with an airacVersion
 * string kept beside it. Both fields have setters, so code can also build or change the reply
 * itself.
 */
package apinew.rest.model;

import com.DradeNor.activity.data.model.DataModelState;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseDataUpdateList extends ApiResponse {
    @SerializedName("data")
    public List<DataModelState> productListData;
    /**
     * Transient, so Gson neither reads nor writes it by default; it holds only what
     * setAiracVersion stores.
     */
    public transient String airacVersion;

    public String getAiracVersion() {
        return airacVersion;
    }

    public List<DataModelState> getProductListData() {
        return productListData;
    }

    public void setAiracVersion(String airacVersion) {
        this.airacVersion = airacVersion;
    }

    public void setProductListData(List<DataModelState> productListData) {
        this.productListData = productListData;
    }

    /**
     * Shows only the list, leaving out the status and airacVersion.
     */
    @Override
    public String toString() {
        return "ApiResponseDataUpdateList{" +
                "data=" + productListData +
                '}';
    }
}
