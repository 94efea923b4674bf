/*
 * Declares the Retrofit 1 client contract for the server's REST API: each method maps to one path
 * and sends its argument as the request body. Synchronous methods return the converted response
 * and throw on failure, while the two login variants that take a Callback return immediately and
 * deliver the result later. Every method except planDelete adds an X-API-Version header, and
 * createAccount also sends an app-key Authorization header. Several methods share one endpoint and
 * differ only in body or response type, so the server's reply for that path must fit each declared
 * response model.
 */
package apinew.rest.service;

import apinew.rest.model.ApiAuthRequest;
import apinew.rest.model.ApiAuthTokenRequest;
import apinew.rest.model.ApiBriefingPackRequest;
import apinew.rest.model.ApiFileRequest;
import apinew.rest.model.ApiFlightLogRequestById;
import apinew.rest.model.ApiFlightLogResponse;
import apinew.rest.model.ApiGetTrackForFPRequest;
import apinew.rest.model.ApiNewPasswordRequest;
import apinew.rest.model.ApiPlanRequestById;
import apinew.rest.model.ApiPlansRequest;
import apinew.rest.model.ApiRegisterRequest;
import apinew.rest.model.ApiRequestAirportDocs;
import apinew.rest.model.ApiRequestAirportNotams;
import apinew.rest.model.ApiRequestAirportWeather;
import apinew.rest.model.ApiRequestConfirmMobileNumber;
import apinew.rest.model.ApiRequestDeleteUserDoc;
import apinew.rest.model.ApiRequestFlightExport;
import apinew.rest.model.ApiRequestFlightTrackAddPoint;
import apinew.rest.model.ApiRequestPlanDelete;
import apinew.rest.model.ApiRequestUpdateAccountDetails;
import apinew.rest.model.ApiResponse;
import apinew.rest.model.ApiResponseAircrafts;
import apinew.rest.model.ApiResponseAirportDocs;
import apinew.rest.model.ApiResponseAirportNotams;
import apinew.rest.model.ApiResponseAirportWeather;
import apinew.rest.model.ApiResponseAuth;
import apinew.rest.model.ApiResponseBriefingPack;
import apinew.rest.model.ApiResponseCrew;
import apinew.rest.model.ApiResponseDeleteUserDoc;
import apinew.rest.model.ApiResponseFile;
import apinew.rest.model.ApiResponseGetAccDetailsResponse;
import apinew.rest.model.ApiResponseGetPlanById;
import apinew.rest.model.ApiResponseGetTrackForFP;
import apinew.rest.model.ApiResponsePlanDelete;
import apinew.rest.model.ApiResponsePlanEdit;
import apinew.rest.model.ApiResponsePlans;
import apinew.rest.model.ApiResponseRegister;
import apinew.rest.model.ApiResponseUser;
import apinew.rest.model.ApiRestorePasswordRequest;

import com.DradeNor.activity.airport.details.jobs.ApiRequestAirportDocumentsByUrns;
import com.DradeNor.activity.login.confirm.ApiConfirmEmailRequest;
import com.DradeNor.activity.login.confirm.model.ApiResponseConfirmEmail;
import com.DradeNor.database.model.plan.PlanData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.mime.TypedOutput;

/**
 * provides all requests to the server via the REST api
 */
public interface ApiService {

	/**
	 * Every path and header string here is implicitly static final and a compile-time constant,
	 * which is what lets the annotations below concatenate them.
	 */
	String API_LOGIN_PATH = "/api/login";

	/**
	 * Used by createAccount, the only call that also sends LOGIN_HEADER.
	 */
	String API_ACCOUNT_REGISTER = "/api/account/create";

	/**
	 * Shared by both GET methods for account details.
	 */
	String API_ACCOUNT_GET = "/api/account/get";

	String API_EXPORT_PATH = "api/plan/export/export";

	/**
	 * Appended to "/api/account/" in confirmEmail's path.
	 */
	String CONFIRMEMAIL = "confirmemail";

	/**
	 * Value of the X-API-Version header on most calls; 1.3 and 1.4 are each used by a single
	 * method.
	 */
	String API_VERSION_HEADER_1_1 = "1.1";

	String API_VERSION_HEADER_1_3 = "1.3";

	String API_VERSION_HEADER_1_4 = "1.4";

	String LOGIN_HEADER = "Authorization: AppKey YOUR_APP_KEY";

	/**
	 * Login variants all post to the same path and differ only in body type (credentials or token)
	 * and in how the response is converted (auth, user, or generic response).
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST(API_LOGIN_PATH)
	ApiResponseAuth loginSyncR(@Body ApiAuthRequest request) throws RetrofitError;

	/**
	 * Same endpoint as loginSyncR, but the body carries a token instead of credentials.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST(API_LOGIN_PATH)
	ApiResponseAuth loginSyncToken(@Body ApiAuthTokenRequest request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST(API_LOGIN_PATH)
	ApiResponseUser loginSync(@Body ApiAuthRequest request) throws RetrofitError;

	/**
	 * Asynchronous form: returns at once and reports success or RetrofitError through the
	 * callback.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST(API_LOGIN_PATH)
	void loginAsync(@Body ApiAuthRequest request, Callback<ApiResponse> callback);

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST(API_LOGIN_PATH)
	void loginAsyncUser(@Body ApiAuthRequest request, Callback<ApiResponseUser> callback);

	/**
	 * Uses API version 1.4 and adds the app-key Authorization header to the version header.
	 */
	@Headers({"X-API-Version: " + API_VERSION_HEADER_1_4, LOGIN_HEADER})
	@POST(API_ACCOUNT_REGISTER)
	ApiResponseRegister createAccount(@Body ApiRegisterRequest registerRequest) throws RetrofitError;

	/**
	 * Resolves to "/api/account/confirmemail".
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/account/" + CONFIRMEMAIL)
	ApiResponseConfirmEmail confirmEmail(@Body ApiConfirmEmailRequest confirmEmailRequest) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/account/confirmmobile")
	ApiResponse confirmMobileNumber(@Body ApiRequestConfirmMobileNumber confirmMobileNumberRequest) throws RetrofitError;

	/**
	 * The plan list path serves three methods: a synchronous list, an asynchronous list and a
	 * single-plan lookup by id.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/list")
	ApiResponsePlans planListSync(@Body ApiPlansRequest planListRequest) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/list")
	void planListAsync(@Body ApiPlansRequest request, Callback<ApiResponsePlans> cb);

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/list")
	ApiResponseGetPlanById getPlanById(@Body ApiPlanRequestById request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/ofp")
	ApiFlightLogResponse getFlightLog(@Body ApiFlightLogRequestById request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/edit")
	ApiResponsePlanEdit planEditSync(@Body PlanData data) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/briefpack/get")
	ApiResponseBriefingPack briefingPack(@Body ApiBriefingPackRequest request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/data/airport/plate/list")
	ApiResponseAirportDocs getAirportDocs(@Body ApiRequestAirportDocs request) throws RetrofitError;

	/**
	 * Overload of getAirportDocs for the same endpoint, chosen at compile time by the body type
	 * (documents by URNs).
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/data/airport/plate/list")
	ApiResponseAirportDocs getAirportDocs(@Body ApiRequestAirportDocumentsByUrns request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/data/notam")
	ApiResponseAirportNotams getAirportNotams(@Body ApiRequestAirportNotams request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/weather/get")
	ApiResponseAirportWeather getAirportWeather(@Body ApiRequestAirportWeather request) throws RetrofitError;

	/**
	 * RetrofitError is unchecked, so this method can still throw it even though no throws clause
	 * is declared, as can flightExport and deleteUserDoc.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/flighttrack/addpoint")
	ApiResponse flightTrackAddPoint(@Body ApiRequestFlightTrackAddPoint requestFlightTrackAddPoint);

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/track/get")
	ApiResponseGetTrackForFP getTrackDataForFlightPlan(@Body ApiGetTrackForFPRequest request) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/account/resetpassword")
	ApiResponse sendNewPasswordEmail(@Body ApiRestorePasswordRequest requestRestorePassword) throws RetrofitError;

	/**
	 * Same path as sendNewPasswordEmail; the server tells the two apart only by the request body.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/account/resetpassword")
	ApiResponse setNewPassword(@Body ApiNewPasswordRequest requestNewPassword) throws RetrofitError;


	/**
	 * Returns the raw Response so the caller parses the body itself; getAccountDetailsFull hits
	 * the same path with automatic conversion.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@GET(API_ACCOUNT_GET)
	Response getAccountDetails() throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@GET(API_ACCOUNT_GET)
	ApiResponseGetAccDetailsResponse getAccountDetailsFull() throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/account/update")
	Response updateAccountDetails(@Body ApiRequestUpdateAccountDetails request) throws RetrofitError;

	/**
	 * TypedOutput sends the given bytes and MIME type as the body as they are, with no converter
	 * step.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/account/subscription")
	Response getAccountSubscription(@Body TypedOutput body) throws RetrofitError;


	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/aircraft/list")
	ApiResponseAircrafts aircraftListSync(@Body TypedOutput body) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/crew/list")
	ApiResponseCrew crewListSync(@Body TypedOutput body) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/ping")
	ApiResponse ping(@Body TypedOutput body) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/message")
	ApiResponseFile fileSync(@Body ApiFileRequest requestFile) throws RetrofitError;

	@Headers("X-API-Version: " + API_VERSION_HEADER_1_1)
	@POST("/api/plan/export/export")
	ApiResponse flightExport(@Body ApiRequestFlightExport request);

	@POST("/api/plan/delete")
	ApiResponsePlanDelete planDelete(@Body ApiRequestPlanDelete request) throws RetrofitError;

	/**
	 * The only call that uses API version 1.3.
	 */
	@Headers("X-API-Version: " + API_VERSION_HEADER_1_3)
	@POST("/api/data/user/document/delete")
	ApiResponseDeleteUserDoc deleteUserDoc(@Body ApiRequestDeleteUserDoc request);
}
