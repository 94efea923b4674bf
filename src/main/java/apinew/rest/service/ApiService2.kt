/*
 * Declares a Retrofit client for a planning and data REST API. Every method sends a POST to a
 * fixed path and returns a Call that has not run yet, so the caller must execute or enqueue it.
 * Each endpoint sets its own X-API-Version header from the companion constants, so one path can be
 * reached under different versions. planAutoroute returns an ApiJobResponse, and jobResults and
 * jobAbort both take an ApiJobResultsRequest to act on a job afterwards.
 */
package apinew.rest.service

import apinew.jobs.documents.ApiRequestUploadUserDocument
import apinew.jobs.documents.ApiResponseUploadUserDocument
import apinew.rest.model.ApiFlightLogRequestByData
import apinew.rest.model.ApiFlightLogResponse
import apinew.rest.model.ApiGetProductListByIdsRequest
import apinew.rest.model.ApiJobResponse
import apinew.rest.model.ApiJobResultsRequest
import apinew.rest.model.ApiJobResultsResponse
import apinew.rest.model.ApiRequestAutorouter
import apinew.rest.model.ApiRequestPreFilingStatusCheck
import apinew.rest.model.ApiResponse
import apinew.rest.model.ApiResponseAirportDocs
import apinew.rest.model.ApiResponseDefaultAddressing
import apinew.rest.model.ApiResponseMessage
import apinew.rest.model.ApiResponsePreFilingStatusCheck
import apinew.rest.model.ApiResponseProductContentList
import apinew.rest.model.ApiResponseProductList

import com.DradeNor.activity.airport.details.jobs.ApiRequestAirportDocumentsByUrns
import com.DradeNor.activity.data.core.model.ApiResponseDataFiles
import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse
import com.DradeNor.database.model.plan.PlanData

import okhttp3.MultipartBody

import retrofit.RetrofitError
import retrofit.mime.TypedOutput

import retrofit2.http.Body
import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.HttpException
interface ApiService2 {

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_1)
    @POST("/api/plan/validate")
    @Throws(RetrofitError::class)
    fun validateRoute(@Body plan: PlanData): Call<ApiValidateResponse>

    /**
     * Takes a prebuilt TypedOutput instead of a model object, so the caller passes the request
     * body already in its final form.
     */
    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_1)
    @POST("/api/product/list")
    @Throws(RetrofitError::class)
    fun getProducts(@Body body: TypedOutput): Call<ApiResponseProductList>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_1)
    @POST("/api/product/content")
    @Throws(RetrofitError::class)
    fun getProductContentsByIds(@Body request: ApiGetProductListByIdsRequest): Call<ApiResponseProductContentList>

    /**
     * Posts to the same path as getProductContentsByIds. Only the header value (1.4 instead of
     * 1.1) and the response type differ, so changing either one changes which reply shape this
     * call parses.
     */
    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_4)
    @POST("/api/product/content")
    @Throws(HttpException::class)
    fun geDataUpdateFiles(@Body request: ApiGetProductListByIdsRequest): Call<ApiResponseDataFiles>

    /**
     * Version 1.7 matches jobResults and jobAbort, so keep the three job endpoints in step when
     * changing it.
     */
    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_7)
    @POST("/api/plan/autoroute")
    @Throws(RetrofitError::class)
    fun planAutoroute(@Body request: ApiRequestAutorouter): Call<ApiJobResponse>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_7)
    @POST("/api/job/result")
    @Throws(RetrofitError::class)
    fun jobResults(@Body request: ApiJobResultsRequest): Call<ApiJobResultsResponse>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_3)
    @POST("/api/data/airac")
    @Throws(RetrofitError::class)
    fun getDataAirac(@Body body: TypedOutput): Call<ApiResponseMessage>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_7)
    @POST("/api/job/abort")
    @Throws(RetrofitError::class)
    fun jobAbort(@Body request: ApiJobResultsRequest): Call<ApiResponse>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_1)
    @POST("/api/plan/ofp")
    @Throws(RetrofitError::class)
    fun flightLogByData(@Body request: ApiFlightLogRequestByData): Call<ApiFlightLogResponse>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_4)
    @POST("/api/data/airport/plate/list")
    @Throws(HttpException::class)
    fun getAirportDocs(@Body request: ApiRequestAirportDocumentsByUrns): Call<ApiResponseAirportDocs>

    /**
     * Takes no parameters, so the POST carries no data from the caller.
     */
    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_3)
    @POST("/api/data/user/addressing")
    @Throws(RetrofitError::class)
    fun defaultAddressing(): Call<ApiResponseDefaultAddressing>

    /**
     * Multipart request: the request object goes out as a part named json, and the file part takes
     * its name and headers from the MultipartBody.Part itself.
     */
    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_1)
    @Multipart
    @POST("/api/data/user/document/upload")
    fun upload(
        @Part("json") request: ApiRequestUploadUserDocument,
        @Part file: MultipartBody.Part
    ): Call<ApiResponseUploadUserDocument>

    @Headers(API_HEADER_X_API_VERSION + ": " + API_VERSION_HEADER_1_3)
    @POST("/api/plan/filingstatus")
    @Throws(RetrofitError::class)
    fun preFilingStatusCheck(@Body request: ApiRequestPreFilingStatusCheck): Call<ApiResponsePreFilingStatusCheck>

    companion object {

        // Header name used by every endpoint above.
        const val API_HEADER_X_API_VERSION = "X-API-Version"
        const val API_VERSION_HEADER_1_1 = "1.1"
        const val API_VERSION_HEADER_1_3 = "1.3"
        const val API_VERSION_HEADER_1_4 = "1.4"
        const val API_VERSION_HEADER_1_7 = "1.7"
    }

    /**
     * statusLabel is the lower-case text of each state; for example, Completed maps to
     * "completed".
     */
    enum class ApiJobStatus(val statusLabel: String) {
        Running("running"),
        Completed("completed"),
        Failed("failed"),
        Aborted("aborted")
    }

}
