package apinew.rest.model

import apinew.model.GetAccDetailsData
import com.google.gson.annotations.SerializedName
/**
 * Response class to model account details
 */
class ApiResponseGetAccDetailsResponse : ApiResponse() {

    /**
     * Starts as an empty GetAccDetailsData, so it is non-null before assignment.
     */
    @SerializedName("data")
    var data: GetAccDetailsData = GetAccDetailsData()

}
