/*
 * Sends blocking requests to the app's backend through the REST client held by App, in three
 * styles. Retrofit 1 service calls return a parsed object or throw RetrofitError. Retrofit 2 Call
 * objects are executed synchronously. Hand-built URLConnection POSTs have their CSV replies parsed
 * here. Each wrapper fills in the Status of its response object: it usually stamps code 200 on
 * success and, on failure, copies the HTTP reason and status, and many also post a
 * RetrofitErrorEvent on the default EventBus. Shared state is the timeout fields read by
 * openConnection, one date format guarded by a lock, and the UserInfo singleton that httpRegister
 * overwrites.
 */
package apinew.rest;

import lorrevio.App;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import apinew.events.RetrofitErrorEvent;
import apinew.jobs.documents.ApiRequestUploadUserDocument;
import apinew.jobs.documents.ApiResponseUploadUserDocument;
import apinew.model.Status;
import apinew.rest.model.AddressingData;
import apinew.rest.model.ApiBriefingPackRequest;
import apinew.rest.model.ApiFileRequest;
import apinew.rest.model.ApiFlightLogRequestByData;
import apinew.rest.model.ApiFlightLogRequestById;
import apinew.rest.model.ApiFlightLogResponse;
import apinew.rest.model.ApiGetProductListByIdsRequest;
import apinew.rest.model.ApiGetTrackForFPRequest;
import apinew.rest.model.ApiJobResponse;
import apinew.rest.model.ApiNewPasswordRequest;
import apinew.rest.model.ApiPlanRequestById;
import apinew.rest.model.ApiRegisterRequest;
import apinew.rest.model.ApiRequestAirportNotams;
import apinew.rest.model.ApiRequestAirportWeather;
import apinew.rest.model.ApiRequestAutorouter;
import apinew.rest.model.ApiRequestConfirmMobileNumber;
import apinew.rest.model.ApiRequestDeleteUserDoc;
import apinew.rest.model.ApiRequestFlightTrackAddPoint;
import apinew.rest.model.ApiRequestPlanDelete;
import apinew.rest.model.ApiRequestPreFilingStatusCheck;
import apinew.rest.model.ApiRequestSidStar;
import apinew.rest.model.ApiRequestUpdateAccountDetails;
import apinew.rest.model.ApiRequestUserWaypoints;
import apinew.rest.model.ApiResponse;
import apinew.rest.model.ApiResponseAccountSubscription;
import apinew.rest.model.ApiResponseAircrafts;
import apinew.rest.model.ApiResponseAirportDocs;
import apinew.rest.model.ApiResponseAirportNotams;
import apinew.rest.model.ApiResponseAirportWeather;
import apinew.rest.model.ApiResponseBriefingPack;
import apinew.rest.model.ApiResponseCrew;
import apinew.rest.model.ApiResponseDefaultAddressing;
import apinew.rest.model.ApiResponseDeleteUserDoc;
import apinew.rest.model.ApiResponseFile;
import apinew.rest.model.ApiResponseGetAccDetailsResponse;
import apinew.rest.model.ApiResponseGetPlanById;
import apinew.rest.model.ApiResponseGetTrackForFP;
import apinew.rest.model.ApiResponseMessage;
import apinew.rest.model.ApiResponsePlanDelete;
import apinew.rest.model.ApiResponsePlanEdit;
import apinew.rest.model.ApiResponsePreFilingStatusCheck;
import apinew.rest.model.ApiResponseProductContentList;
import apinew.rest.model.ApiResponseProductList;
import apinew.rest.model.ApiResponseRegister;
import apinew.rest.model.ApiResponseSidsStars;
import apinew.rest.model.ApiResponseUserWaypoints;
import apinew.rest.model.ApiRestorePasswordRequest;
import apinew.rest.model.DefaultAddressingData;
import apinew.rest.model.EmptyOutput;
import apinew.rest.model.PreFilingStatus;

import com.DradeNor.SidStarEntry;
import com.DradeNor.activity.airport.details.jobs.ApiRequestAirportDocumentsByUrns;
import com.DradeNor.activity.briefing.upload.OnProgressListener;
import com.DradeNor.activity.briefing.upload.RequestBodyProgress;
import com.DradeNor.activity.data.core.model.ApiResponseDataFiles;
import com.DradeNor.activity.login.confirm.ApiConfirmEmailRequest;
import com.DradeNor.activity.login.confirm.model.ApiResponseConfirmEmail;
import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;
import com.DradeNor.database.model.SidStar;
import com.DradeNor.database.model.UserWaypoint;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.waypoint.UserWaypointEntry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MultipartBody;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import retrofit2.Call;
import com.opencsv.CSVReader;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;

import utils.CommonUrls;
import utils.UserInfo;

import static utils.LogUtils.LOGD;

/**
 * Blocking wrappers around the API services. Most failures are turned into a response object with
 * success false rather than thrown. The exceptions are httpRegister, the blocking
 * httpUploadUserDocument and the methods that return a Call. For Retrofit 1 services, a
 * RetrofitError that carries an HTTP response copies its reason and status into the result;
 * network errors carry none. Android rejects network calls on the main thread, so call these from
 * a worker thread.
 */
public class HttpWrapper {

    public static final String TAG = HttpWrapper.class.getSimpleName();
    public static final String REQUEST_PROPERTY_COOKIE = "Cookie";

    public static int CONNECTION_TIMEOUT_MILLIS = 15000;
    /**
     * Read timeout in milliseconds, applied by openConnection together with the connect timeout
     * above. Both fields are static and non-final, so a change affects every connection opened
     * afterwards.
     */
    public static int CONNECTION_READ_TIMEOUT_MILLIS = 15000;

    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String HEADER_KEY_DATE = "Date";

    /**
     * Matches the RFC 1123 form used in HTTP Date headers. Locale.US makes day and month names
     * parse as English whatever the device locale is. SimpleDateFormat is not thread-safe, so
     * httpGetAccSubscriptions locks on this instance while parsing.
     */
    public static final SimpleDateFormat HTTP_HEADER_DATE_FORMAT = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    /**
     * Fetches the aircraft list through the Retrofit 1 general service, which returns the parsed
     * body and throws RetrofitError on any failure. Most wrappers below follow this pattern: the
     * success path keeps the server's success flag and only stamps code 200, and the failure path
     * builds an empty response.
     */
    @NonNull
    public static ApiResponseAircrafts httpAircraftsSync() {
        ApiResponseAircrafts apiResponseAircrafts = null;
        try {
            apiResponseAircrafts = App.getRestClient().getApiServiceGeneral().aircraftListSync(EmptyOutput.INSTANCE);
            // Retrofit 1 returns only the body here, so the HTTP status is not available on this
            // path. Writing 200 lets callers read a code on both paths.
            apiResponseAircrafts.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseAircrafts);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpAircraftsSync: " + e);
            // A fresh object is needed because the assignment in the try block never ran. The code
            // relies on its default Status being non-null.
            apiResponseAircrafts = new ApiResponseAircrafts();
            apiResponseAircrafts.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseAircrafts.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseAircrafts.getStatus().setCode(e.getResponse().getStatus());
            }
            // Published on the default EventBus so subscribers other than this caller also learn
            // of the failure. The post happens on the calling thread.
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseAircrafts;
    }

    /**
     * Same Retrofit 1 flow as httpAircraftsSync, applied to the crew list, with one
     * RetrofitErrorEvent posted per failure.
     */
    public static ApiResponseCrew httpCrewSync() {
        ApiResponseCrew apiResponseCrew = null;
        try {
            apiResponseCrew = App.getRestClient().getApiServiceGeneral().crewListSync(EmptyOutput.INSTANCE);
            apiResponseCrew.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseCrew);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpCrewSync: " + e);
            apiResponseCrew = new ApiResponseCrew();
            apiResponseCrew.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseCrew.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseCrew.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseCrew;
    }

    /**
     * Sends the edited PlanData as the request body. A failed result holds no edit data and has
     * success false, so callers must check the status before reading anything else.
     */
    public static ApiResponsePlanEdit httpEditPlanSync(PlanData planData) {
        ApiResponsePlanEdit apiResponsePlanEdit = null;
        try {
            apiResponsePlanEdit = App.getRestClient().getApiServiceGeneral().planEditSync(planData);
            apiResponsePlanEdit.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponsePlanEdit);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpEditPlanSync: " + e);
            apiResponsePlanEdit = new ApiResponsePlanEdit();
            apiResponsePlanEdit.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponsePlanEdit.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponsePlanEdit.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponsePlanEdit;
    }

    /**
     * Files a plan described by ApiFileRequest. When no HTTP reply arrived, code stays at its
     * default, so callers should test success rather than the code.
     */
    public static ApiResponseFile httpFileSync(ApiFileRequest request) {
        ApiResponseFile apiResponseFile = null;
        try {
            apiResponseFile = App.getRestClient().getApiServiceGeneral().fileSync(request);
            apiResponseFile.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseFile);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpFileSync: " + e);
            apiResponseFile = new ApiResponseFile();
            apiResponseFile.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseFile.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseFile.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseFile;
    }

    /**
     * Looks up a flight log by id through the Retrofit 1 service. The overload below, which takes
     * query data, uses a Retrofit 2 Call and handles failures differently.
     */
    public static ApiFlightLogResponse httpFlightLog(ApiFlightLogRequestById request) {
        ApiFlightLogResponse apiFlightLogResponse = null;
        try {
            apiFlightLogResponse = App.getRestClient().getApiServiceGeneral().getFlightLog(request);
            apiFlightLogResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiFlightLogResponse);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpFlightLog: " + e);
            apiFlightLogResponse = new ApiFlightLogResponse();
            apiFlightLogResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiFlightLogResponse.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiFlightLogResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiFlightLogResponse;
    }

    /**
     * Fetches a flight log by query data. There are three outcomes. A parsed body gets code 200. A
     * reply without a body, such as a 404, gets success false and that HTTP code. An IOException
     * gives success false with no code.
     */
    public static ApiFlightLogResponse httpFlightLog(ApiFlightLogRequestByData request) {
        ApiFlightLogResponse apiFlightLogResponse = null;
        try {
            // This service returns Call, whose execute() reports transport problems as
            // IOException rather than RetrofitError.
            final Call<ApiFlightLogResponse> call = App.getRestClient().getApiService2().flightLogByData(request);
            final retrofit2.Response<ApiFlightLogResponse> result = call.execute();
            apiFlightLogResponse = result.body();
            if (apiFlightLogResponse == null) {
                apiFlightLogResponse = new ApiFlightLogResponse();
                apiFlightLogResponse.getStatus().setSuccess(false);
                // Retrofit 2 exposes the real status even when no body was parsed, so a 500 reply,
                // for example, is reported as code 500.
                apiFlightLogResponse.getStatus().setCode(result.code());
                return apiFlightLogResponse;
            }
            apiFlightLogResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiFlightLogResponse);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpFlightLog: " + e);
            apiFlightLogResponse = new ApiFlightLogResponse();
            apiFlightLogResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiFlightLogResponse.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiFlightLogResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        } catch (IOException e) {
            LOGD(TAG, "response failed: httpFlightLog: " + e);
            apiFlightLogResponse = new ApiFlightLogResponse();
            apiFlightLogResponse.getStatus().setSuccess(false);
        }
        return apiFlightLogResponse;
    }

    /**
     * Airport NOTAM lookup with the usual Retrofit 1 failure mapping, except that no
     * RetrofitErrorEvent is posted, so EventBus subscribers are not told of NOTAM failures.
     */
    public static ApiResponseAirportNotams httpGetAirportNotams(ApiRequestAirportNotams request) {
        ApiResponseAirportNotams apiResponseAirportNotams = null;
        try {
            apiResponseAirportNotams = App.getRestClient().getApiServiceGeneral().getAirportNotams(request);
            apiResponseAirportNotams.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseAirportNotams);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpGetAirportNotams: " + e);
            apiResponseAirportNotams = new ApiResponseAirportNotams();
            apiResponseAirportNotams.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseAirportNotams.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseAirportNotams.getStatus().setCode(e.getResponse().getStatus());
            }
        }
        return apiResponseAirportNotams;
    }

    /**
     * Airport weather lookup; its failure mapping and event posting match httpAircraftsSync.
     */
    public static ApiResponseAirportWeather httpGetAirportWeather(ApiRequestAirportWeather request) {
        ApiResponseAirportWeather apiResponseAirportWeather = null;
        try {
            apiResponseAirportWeather = App.getRestClient().getApiServiceGeneral().getAirportWeather(request);
            apiResponseAirportWeather.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseAirportWeather);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpGetAirportWeather: " + e);
            apiResponseAirportWeather = new ApiResponseAirportWeather();
            apiResponseAirportWeather.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseAirportWeather.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseAirportWeather.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseAirportWeather;
    }

    /**
     * Requests the data-update files for one plan through a Retrofit 2 Call. The response object
     * is created up front and changed only for a 2xx reply. A non-2xx reply or an IOException
     * therefore returns the constructor defaults for status and files, and nothing is posted to
     * the EventBus.
     */
    @NonNull
    @WorkerThread
    public static ApiResponseDataFiles getDataFiles(int planId) {
        ApiResponseDataFiles responseDataFiles = new ApiResponseDataFiles();
        try {
            // The request type takes a list of ids, so the single planId is wrapped in a
            // one-element array; planId 42, for example, is sent as ids [42].
            Call<ApiResponseDataFiles> call = App.getRestClient().getApiService2().geDataUpdateFiles(new ApiGetProductListByIdsRequest(new int[]{planId}));
            retrofit2.Response<ApiResponseDataFiles> apiResult = call.execute();
            if (apiResult.isSuccessful()) {
                responseDataFiles.status.success = true;
                // Status fields are written directly rather than through getStatus(), and they
                // copy the actual HTTP code, such as 200 or 201, rather than a fixed 200.
                responseDataFiles.status.code = apiResult.code();
                responseDataFiles.setDataFiles(apiResult.body().getDataFiles());
            }
            LOGD("getDataFiles", TAG + "response success: " + apiResult);
        } catch (RetrofitError e) {
            LOGD("getDataFiles", TAG + "response failed: getDataFiles: " + e);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseDataFiles;
    }

    /**
     * Fetches airport documents for the given URNs through getAuthServiceLongOperations rather
     * than the general service; the failure mapping and event match httpAircraftsSync.
     * httpGetAirportDocsByUrns2 makes the same lookup as a Retrofit 2 Call.
     */
    @NonNull
    public static ApiResponseAirportDocs httpGetAirportDocsByUrns(@NonNull ApiRequestAirportDocumentsByUrns urns) {
        ApiResponseAirportDocs apiResponseAirportDocs = null;
        try {
            apiResponseAirportDocs = App.getRestClient().getAuthServiceLongOperations().getAirportDocs(urns);
            apiResponseAirportDocs.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseAirportDocs);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpGetAirportDocsByUrns: " + e);
            apiResponseAirportDocs = new ApiResponseAirportDocs();
            apiResponseAirportDocs.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseAirportDocs.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseAirportDocs.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseAirportDocs;
    }

    @NonNull
    @WorkerThread
    public static ApiResponseProductContentList getProductContent(@Size(min = 1) int[] urns) {
        ApiResponseProductContentList response;
        try {
            // The two clock readings bracket execute() only, so the log shows request latency; a
            // start of 1000 and an end of 1250, for example, log 250ms.
            final long startTime = System.currentTimeMillis();
            response = App.getRestClient().getApiService2()
                    .getProductContentsByIds(new ApiGetProductListByIdsRequest(urns))
                    .execute().body();
            final long endTime = System.currentTimeMillis();
            LOGD("getProductContent", TAG + " api/product/content " + Arrays.toString(urns) + " " + (endTime - startTime) + "ms");
            if (response != null) response.getStatus().setCode(200);
            LOGD("getProductContent", TAG + "response success: " + response);
            // Checked after the success log, so that log can show the raw null before it is
            // replaced by a failure object.
            if (response == null) {
                response = new ApiResponseProductContentList();
                response.getStatus().setSuccess(false);
            }
        } catch (IOException e) {
            LOGD("getProductContent", TAG + "response failed: getProductContent: " + e);
            response = new ApiResponseProductContentList();
            response.getStatus().setSuccess(false);
            response.getStatus().setMessage(e.getMessage());

        }
        return response;
    }

    /**
     * Fetches the whole product list with no ids and times the call as getProductContent does. A
     * null body is not replaced here, so a non-2xx reply makes the method return null. Only an
     * IOException produces a failure object, and that object carries the exception message.
     */
    @WorkerThread
    @NonNull
    public static ApiResponseProductList getProductList() {
        ApiResponseProductList response;
        try {
            final long startTime = System.currentTimeMillis();
            response = App.getRestClient().getApiService2().getProducts(EmptyOutput.INSTANCE).execute().body();
            final long endTime = System.currentTimeMillis();
            LOGD("getProductList", TAG + " api/product/list " + (endTime - startTime) + "ms");
            if (response != null) response.getStatus().setCode(200);
            LOGD("getProductList", TAG + "response success: " + response);
        } catch (IOException e) {
            LOGD("getProductList", TAG + "response failed: getProductList: " + e);
            response = new ApiResponseProductList();
            response.getStatus().setSuccess(false);
            response.getStatus().setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Returns the Retrofit 2 Call without running it. The caller chooses execute() or enqueue()
     * and handles HTTP and I/O failures itself; nothing here logs or posts events.
     */
    @NonNull
    public static Call<ApiResponseAirportDocs> httpGetAirportDocsByUrns2(@NonNull ApiRequestAirportDocumentsByUrns urns) {
        return App.getRestClient().getApiService2().getAirportDocs(urns);
    }

    /**
     * Fetches AIRAC data through a Retrofit 2 Call. Code 200 is set only when a body arrived, so a
     * non-2xx reply returns null. An IOException, or a RetrofitError thrown by the client, yields
     * success false with no code, no message and no event.
     */
    public static ApiResponseMessage httpGetAiracData() {
        ApiResponseMessage airacDataResponse = null;
        try {
            airacDataResponse = App.getRestClient().getApiService2().getDataAirac(EmptyOutput.INSTANCE).execute().body();
            if (airacDataResponse != null) airacDataResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + airacDataResponse);

        } catch (final RetrofitError | IOException e) {
            LOGD(TAG, "response failed: httpGetAiracData: " + e);
            airacDataResponse = new ApiResponseMessage();
            airacDataResponse.getStatus().setSuccess(false);
        }
        return airacDataResponse;
    }

    /**
     * Deletes a user document. Unlike most wrappers, the success path stamps no code 200 and keeps
     * the server's status as sent, so callers should read success rather than compare the code
     * with 200.
     */
    public static ApiResponseDeleteUserDoc httpDeleteUserDoc(ApiRequestDeleteUserDoc request) {
        ApiResponseDeleteUserDoc apiResponseDeleteUserDoc = null;
        try {
            apiResponseDeleteUserDoc = App.getRestClient().getApiServiceGeneral().deleteUserDoc(request);
            LOGD(TAG, "response success: " + apiResponseDeleteUserDoc);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpDeleteUserDoc: " + e);
            apiResponseDeleteUserDoc = new ApiResponseDeleteUserDoc();
            apiResponseDeleteUserDoc.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseDeleteUserDoc.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseDeleteUserDoc.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseDeleteUserDoc;
    }

    /**
     * Returns a success flag paired with the raw Retrofit 1 Response instead of a parsed object,
     * so the caller parses the body. On failure the second element is e.getResponse(), so it must
     * be null-checked even when the flag is false.
     */
    public static Pair<Boolean, Response> httpGetAccountDetails() {
        Pair<Boolean, Response> methodResult = null;
        try {
            Response response = App.getRestClient().getApiServiceGeneral().getAccountDetails();
            methodResult = new Pair<>(true, response);
            LOGD(TAG, "httpGetAccountDetails: response success");
        } catch (RetrofitError e) {
            LOGD(TAG, "httpGetAccountDetails failed: " + e);
            methodResult = new Pair<>(false, e.getResponse());
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return methodResult;
    }

    /**
     * Fetches full account details. The response is allocated before the call so the catch block
     * can reuse it; because the service threw before the assignment, that object still holds its
     * constructor defaults when the failure status is written. Message and code are copied
     * together only when an HTTP reply exists.
     */
    public static ApiResponseGetAccDetailsResponse httpGetAccountDetailsFull() {
        ApiResponseGetAccDetailsResponse apiResponse = new ApiResponseGetAccDetailsResponse();
        try {
            apiResponse = App.getRestClient().getApiServiceGeneral().getAccountDetailsFull();
            apiResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponse);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpGetAccountDetailsFull: " + e);
            apiResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponse.getStatus().setMessage(e.getResponse().getReason());
                apiResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponse;
    }

    public static Pair<Boolean, Response> httpUpdateAccountDetails(@NonNull ApiRequestUpdateAccountDetails request) {
        Pair<Boolean, Response> methodResult = null;
        if (request == null) {
            LOGD(TAG, "Cannot update account details");
            return methodResult;
        }
        try {
            Response response = App.getRestClient().getApiServiceGeneral().updateAccountDetails(request);
            methodResult = new Pair<>(true, response);
            LOGD(TAG, "httpUpdateAccountDetails: response success");
        } catch (RetrofitError e) {
            LOGD(TAG, "httpUpdateAccountDetails failed: " + e);
            methodResult = new Pair<>(false, e.getResponse());
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return methodResult;
    }

    /**
     * Posts dataAge as JSON and parses the reply as CSV, using a plain URLConnection and CSVReader
     * instead of a JSON service.
     */
    public static ApiResponseUserWaypoints httpUserWaypoint(long dataAge) {
        // Allocated first so the catch block can fill it in whichever step failed.
        ApiResponseUserWaypoints apiResponseUserWaypoints = new ApiResponseUserWaypoints();
        // Stays -1 when something fails before a reply, such as a bad URL or a failed write, which
        // separates those failures from HTTP error codes. getResponseCode itself returns 0 when it
        // cannot read a code.
        int statusCode = -1;
        try {
            final String urlString = CommonUrls.api_user_waypoints;
            // openConnection only configures the connection; nothing goes over the network until
            // the body is written.
            final URLConnection connection = openConnection(urlString);

            // The method must be set before sendBody opens the output stream, because the
            // connection is established then and its method can no longer be changed.
            setMethod(connection, POST);
            final ApiRequestUserWaypoints request = new ApiRequestUserWaypoints(dataAge);
            // The JSON that Gson produces from the request wrapping dataAge becomes the POST body.
            sendBody(connection, new Gson().toJson(request));

            // Reading the code makes the connection finish the exchange, and every header and body
            // read after this uses that reply.
            statusCode = getResponseCode(connection);
            // getHeaderFieldDate falls back to the device's current time when the Date header is
            // missing or malformed, so serverDateTime always has a value.
            final long serverDateTime = connection.getHeaderFieldDate(HEADER_KEY_DATE, new Date().getTime());

            // For an HTTP error reply (status 400 and above) getInputStream throws an IOException.
            // The catch below then reports failure while keeping the code already read; a 401
            // reply, for example, gives code 401 and success false.
            final String response = readResponse(connection.getInputStream());
            String dataset = null;
            final List<UserWaypoint> userWaypoints = new ArrayList<>();
            // readResponse has replaced every line break with '\r', so CSVReader sees rows
            // separated by '\r'. For example, a body "dataset,A\nx,y\n" arrives here as
            // "dataset,A\rx,y\r" and yields two rows.
            final Reader responseReader = new InputStreamReader(new ByteArrayInputStream(response.getBytes()));

            // readAll loads every row into memory at once, each row being an array of its
            // comma-separated fields.
            final List<String[]> list = new CSVReader(responseReader).readAll();
            for (int i = 0; i < list.size(); i++) {
                // Only row 0 can name the dataset, and only when its first field is exactly
                // "dataset"; its second field becomes the name. A header row with a single field
                // throws ArrayIndexOutOfBoundsException, which the catch turns into a failure.
                // Every other row is treated as a waypoint record.
                if (i == 0 && TextUtils.equals("dataset", list.get(i)[0])) {
                    dataset = list.get(i)[1];
                } else {
                    // If UserWaypointEntry throws on a malformed row, the exception reaches the
                    // outer catch and the whole download fails, rather than just that row being
                    // skipped.
                    final UserWaypoint userWaypoint = UserWaypointEntry.getUserWaypoint(list.get(i));
                    userWaypoints.add(userWaypoint);
                }
            }

            // The results are stored only after every row has parsed, so a failure partway through
            // leaves the waypoint list and dataset unset.
            apiResponseUserWaypoints.setServerDateTime(serverDateTime);
            apiResponseUserWaypoints.getStatus().setCode(statusCode);
            apiResponseUserWaypoints.getStatus().setSuccess(true);
            apiResponseUserWaypoints.setUserWaypointsResponse(userWaypoints);
            apiResponseUserWaypoints.setDataset(dataset);

        } catch (Exception e) {
            apiResponseUserWaypoints.getStatus().setCode(statusCode);
            apiResponseUserWaypoints.getStatus().setSuccess(false);
            apiResponseUserWaypoints.getStatus().setMessage(e.getMessage());
        }
        return apiResponseUserWaypoints;
    }

    /**
     * Deletes the plans listed in the request. A null request or a null id list is rejected before
     * any network call, with success false and no code set. An empty id list is still sent.
     */
    public static ApiResponsePlanDelete httpDeletePlans(ApiRequestPlanDelete request) {
        ApiResponsePlanDelete apiResponse = new ApiResponsePlanDelete();
        if (request == null || request.getIds() == null) {
            apiResponse.getStatus().setSuccess(false);
            return apiResponse;
        }
        try {
            // On success the service's object replaces the preallocated one. If the call throws,
            // the assignment never happens and the catch writes into the preallocated object
            // instead.
            apiResponse = App.getRestClient().getApiServiceGeneral().planDelete(request);
            apiResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponse);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpDeletePlans: " + e);
            apiResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponse.getStatus().setMessage(e.getResponse().getReason());
                apiResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponse;
    }

    /**
     * Downloads SID and STAR records for dataAge with the same hand-built POST and CSV parsing as
     * httpUserWaypoint, mapping each record row through SidStarEntry. Its status rules are the
     * same: -1 before a reply, the HTTP code after one, and success false with the exception
     * message on any failure.
     */
    public static ApiResponseSidsStars httpSidsStars(long dataAge) {
        ApiResponseSidsStars apiResponseSidsStars = new ApiResponseSidsStars();
        int statusCode = -1;
        try {
            final String urlString = CommonUrls.api_sid_star;
            final URLConnection connection = openConnection(urlString);

            setMethod(connection, POST);
            final ApiRequestSidStar request = new ApiRequestSidStar(dataAge);
            sendBody(connection, new Gson().toJson(request));

            statusCode = getResponseCode(connection);
            final long serverDateTime = connection.getHeaderFieldDate(HEADER_KEY_DATE, new Date().getTime());

            final String response = readResponse(connection.getInputStream());
            String dataset = null;
            final List<SidStar> sidStars = new ArrayList<>();
            final Reader responseReader = new InputStreamReader(new ByteArrayInputStream(response.getBytes()));

            final List<String[]> list = new CSVReader(responseReader).readAll();
            for (int i = 0; i < list.size(); i++) {
                // Follows the same header rule as httpUserWaypoint: only row 0 whose first field
                // is "dataset" is consumed as the header.
                if (i == 0 && TextUtils.equals("dataset", list.get(i)[0])) {
                    dataset = list.get(i)[1];
                } else {
                    final SidStar sidStar = SidStarEntry.getSidStar(list.get(i));
                    sidStars.add(sidStar);
                }
            }

            apiResponseSidsStars.setServerDateTime(serverDateTime);
            apiResponseSidsStars.getStatus().setCode(statusCode);
            apiResponseSidsStars.getStatus().setSuccess(true);
            apiResponseSidsStars.setSidStarResponse(sidStars);
            apiResponseSidsStars.setDataset(dataset);

        } catch (Exception e) {
            apiResponseSidsStars.getStatus().setCode(statusCode);
            apiResponseSidsStars.getStatus().setSuccess(false);
            apiResponseSidsStars.getStatus().setMessage(e.getMessage());
        }
        return apiResponseSidsStars;
    }

    /**
     * Creates a connection to urlString but does not open it; caching is off, both static timeouts
     * apply, and the auth and API-version headers are set. A malformed URL throws
     * MalformedURLException, which is an IOException, before any header is set.
     */
    public static URLConnection openConnection(String urlString) throws IOException {
        final URL url = new URL(urlString);
        final URLConnection urlConnection = url.openConnection();

        urlConnection.setUseCaches(false);
        // With the default 15000 ms values, a connect or read that stalls for 15 seconds throws
        // SocketTimeoutException, which the callers above report as a failure.
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT_MILLIS);

        // Set access token to header
        final String accessToken = App.getRestClient().getAccessToken();
        // The token is placed in Authorization exactly as the REST client returns it; no scheme
        // prefix is added here.
        urlConnection.setRequestProperty("Authorization", accessToken);
        urlConnection.setRequestProperty("X-API-Version", "1.1");

        return urlConnection;
    }

    /**
     * Writes body as the request payload. A null body returns before setDoOutput, so nothing is
     * written and the method stays as setMethod set it. setDoOutput has to come before
     * getOutputStream, which opens the connection.
     */
    public static void sendBody(URLConnection connection, String body) throws IOException {
        if (body == null) {
            return;
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
        final DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        // writeBytes writes the low eight bits of each char, one byte per char; the body {"a":1},
        // for example, goes out as 7 bytes.
        outputStream.writeBytes(body);
        outputStream.flush();
        // Closing the stream completes the request body; the reply is read afterwards through
        // getResponseCode and getInputStream.
        outputStream.close();
    }

    /**
     * Reads the whole stream as text in the platform default charset. readLine strips each \n, \r
     * or \r\n terminator, and '\r' is appended after every line including the last, so "a\r\nb"
     * comes back as "a\rb\r". The reader, and with it the stream, is closed even if reading fails.
     */
    public static String readResponse(InputStream inputStream) throws IOException {
        final BufferedReader reader =
                new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder response = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
        } finally {
            reader.close();
        }
        return response.toString();
    }

    /**
     * Sets the HTTP method on HTTP and HTTPS connections and does nothing for other URL schemes. A
     * ProtocolException, raised for an invalid method or a connection that is already open, is
     * printed and swallowed, so the request keeps its previous method.
     */
    public static void setMethod(URLConnection urlConnection, String method) {
        if (urlConnection instanceof HttpURLConnection) {
            try {
                ((HttpURLConnection) urlConnection).setRequestMethod(method);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // HttpsURLConnection extends HttpURLConnection, so for HTTPS the first block has already
        // run and this sets the same method a second time.
        if (urlConnection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) urlConnection).setRequestMethod(method);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the HTTP status, sending the request and reading the reply headers if that has not
     * happened yet. It returns 0 for a connection that is not HTTP or when both reads throw;
     * HttpURLConnection itself returns -1 when the reply is not valid HTTP.
     */
    public static int getResponseCode(URLConnection urlConnection) {
        if (urlConnection instanceof HttpURLConnection) {
            try {
                return ((HttpURLConnection) urlConnection).getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // For HTTPS this is reached only when the first read threw, since such a connection also
        // matched the HttpURLConnection check; it then repeats the same call.
        if (urlConnection instanceof HttpsURLConnection) {
            try {
                return ((HttpsURLConnection) urlConnection).getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Wraps trackId in a request object and fetches the matching flight-plan track data; the
     * failure mapping and event match httpAircraftsSync. Unlike most wrappers, it does not log
     * success.
     */
    public static ApiResponseGetTrackForFP httpGetTrackSync(long trackId) {
        ApiGetTrackForFPRequest apiGetTrackForFPRequest = new ApiGetTrackForFPRequest(trackId);
        ApiResponseGetTrackForFP apiResponseGetTrackForFP = null;
        try {
            apiResponseGetTrackForFP = App.getRestClient().getApiServiceGeneral().getTrackDataForFlightPlan(apiGetTrackForFPRequest);
            apiResponseGetTrackForFP.getStatus().setCode(200);
        } catch (final RetrofitError e) {
            LOGD(TAG, "response failed: " + "httpGetTrackSync: " + e.getMessage());
            apiResponseGetTrackForFP = new ApiResponseGetTrackForFP();
            apiResponseGetTrackForFP.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseGetTrackForFP.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseGetTrackForFP.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseGetTrackForFP;
    }

    /**
     * Loads one plan by id. A parsed body has its success flag forced to true, overriding whatever
     * the server sent, as well as its code set to 200.
     */
    public static ApiResponseGetPlanById httpGetPlanById(@NonNull final String id) {
        ApiResponseGetPlanById apiResponseGetPlanById = null;
        try {
            apiResponseGetPlanById = App.getRestClient().getApiServiceGeneral().getPlanById(new ApiPlanRequestById(id));
            apiResponseGetPlanById.getStatus().setSuccess(true);
            apiResponseGetPlanById.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponseGetPlanById);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpGetPlanById: " + e);
            apiResponseGetPlanById = new ApiResponseGetPlanById();
            apiResponseGetPlanById.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseGetPlanById.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseGetPlanById.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseGetPlanById;
    }

    /**
     * Validates the route in request through a Retrofit 2 Call. Any exception is caught, including
     * the NullPointerException when a non-2xx reply leaves the body null. Such replies therefore
     * come back as success false with that exception's message and no code.
     */
    public static ApiValidateResponse httpValidateRoute(@NonNull PlanData request) {
        ApiValidateResponse response;
        try {
            // Changes the caller's PlanData in place before the call is made, so the plan id is
            // gone afterwards even if the request fails.
            request.clearPlanId();
            final Call<ApiValidateResponse> call = App.getRestClient().getApiService2().validateRoute(request);
            response = call.execute().body();
            response.getStatus().setSuccess(true);
            response.getStatus().setCode(200);
            LOGD(TAG, "response success: " + response);
        } catch (Exception e) {
            LOGD(TAG, "response failed: httpValidateRoute: " + e);
            response = new ApiValidateResponse();
            response.getStatus().setSuccess(false);
            response.getStatus().setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Starts an autorouting job and returns its job response. A null body becomes a failure built
     * with a null job. A parsed body keeps the server's status, with no code 200 stamped. Any
     * exception becomes a failure carrying its message.
     */
    @NonNull
    public static ApiJobResponse planAutoroute(ApiRequestAutorouter request) {
        ApiJobResponse response;
        try {
            response = App.getRestClient().getApiService2().planAutoroute(request).execute().body();
            if (response == null) {
                response = new ApiJobResponse(null);
                response.getStatus().setSuccess(false);
            }
            LOGD(TAG, "response success: " + response);
        } catch (Exception e) {
            LOGD(TAG, "response failed: planAutoroute: " + e);
            response = new ApiJobResponse(null);
            response.getStatus().setSuccess(false);
            response.getStatus().setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Builds a multipart upload of attachment and returns a Call that has not been run.
     * RequestBodyProgress wraps the file with the nullable listener and a MIME type guessed from
     * the file URI, which may be null. The part is named "attachment[]" and uses the file's own
     * name as its filename. Nothing is sent until the caller runs execute() or enqueue().
     */
    public static Call<ApiResponseUploadUserDocument> httpUploadUserDocument(@NonNull ApiRequestUploadUserDocument request,
                                                                                @NonNull File attachment,
                                                                                @Nullable OnProgressListener listener) throws RetrofitError {

        RequestBodyProgress fileBody = new RequestBodyProgress(attachment, listener, getMimeType(Uri.fromFile(attachment).toString()));
        MultipartBody.Part fileMultipart = MultipartBody.Part.createFormData("attachment[]", attachment.getName(), fileBody);
        return App.getRestClient().getApiService2().upload(request, fileMultipart);
    }

    /**
     * Runs the upload synchronously without a progress listener. An IOException from execute()
     * propagates, and a non-2xx reply returns null because body() is null then.
     */
    public static ApiResponseUploadUserDocument httpUploadUserDocument(@NonNull ApiRequestUploadUserDocument request,
                                                                       @NonNull File attachment) throws RetrofitError, IOException {
        return httpUploadUserDocument(request, attachment, null).execute().body();
    }

    public static String getMimeType(String url) {
        try {
            // If encoding throws, the original string is kept and the lookup still runs on it.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ignore) {
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Checks pre-filing status for planId through a Retrofit 2 Call. Any exception, including the
     * NullPointerException from a null body on a non-2xx reply, yields a fallback built around a
     * PreFilingStatus constructed with false. Callers therefore always receive a status object,
     * marked success false and carrying the exception message.
     */
    public static ApiResponsePreFilingStatusCheck preFilingStatusCheck(final String planId) {
        ApiResponsePreFilingStatusCheck response;
        try {
            final ApiRequestPreFilingStatusCheck request = new ApiRequestPreFilingStatusCheck(planId);
            final Call<ApiResponsePreFilingStatusCheck> call = App.getRestClient().getApiService2().preFilingStatusCheck(request);
            response = call.execute().body();
            response.getStatus().setSuccess(true);
            response.getStatus().setCode(200);
            LOGD(TAG, "response success: " + response);
        } catch (Exception e) {
            LOGD(TAG, "response failed: preFilingStatusCheck: " + e);
            response = new ApiResponsePreFilingStatusCheck(new PreFilingStatus(false, "", ""));
            response.getStatus().setSuccess(false);
            response.getStatus().setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Fetches the briefing pack identified by urn, using the standard Retrofit 1 failure mapping
     * and event.
     */
    public static ApiResponseBriefingPack httpBriefingPackSync(final String urn) {
        ApiResponseBriefingPack briefingPack;
        try {
            final ApiBriefingPackRequest request = new ApiBriefingPackRequest(urn);
            briefingPack = App.getRestClient().getApiServiceGeneral().briefingPack(request);
            briefingPack.getStatus().setCode(200);
            LOGD(TAG, "response success: " + briefingPack);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpBriefingPackSync: " + e);
            briefingPack = new ApiResponseBriefingPack();
            briefingPack.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                briefingPack.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                briefingPack.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return briefingPack;
    }

    /**
     * Loads default addressing through a Retrofit 2 Call. Any failure, including a null body,
     * returns a response wrapping an empty address list, so callers can iterate the result without
     * null checks. Success false and the exception message mark it as the fallback.
     */
    public static ApiResponseDefaultAddressing defaultAddresses() {
        ApiResponseDefaultAddressing apiResponse;
        try {
            Call<ApiResponseDefaultAddressing> addressingCall = App.getRestClient().getApiService2().defaultAddressing();
            apiResponse = addressingCall.execute().body();
            apiResponse.getStatus().setSuccess(true);
            apiResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponse);
        } catch (Exception e) {
            LOGD(TAG, "response failed: defaultAddressing: " + e);
            apiResponse = new ApiResponseDefaultAddressing(new AddressingData(new DefaultAddressingData(new ArrayList<>())));
            apiResponse.getStatus().setSuccess(false);
            apiResponse.getStatus().setMessage(e.getMessage());
        }
        return apiResponse;
    }

    /**
     * Uploads one flight-track point. A null point fails at once, with no network call and no
     * code. On a RetrofitError the preallocated response receives the failure status, since the
     * assignment in the try never ran.
     */
    public static ApiResponse httpFlightTrackAddPoint(ApiRequestFlightTrackAddPoint point) {
        ApiResponse apiResponse = new ApiResponse();
        if (point == null) {
            apiResponse.getStatus().setSuccess(false);
            return apiResponse;
        }
        try {
            apiResponse = App.getRestClient().getApiServiceGeneral().flightTrackAddPoint(point);
            apiResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + apiResponse);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpFlightTrackAddPoint: " + e);
            apiResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponse.getStatus().setMessage(e.getResponse().getReason());
                apiResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }

        return apiResponse;
    }

    /**
     * Fetches subscriptions as a raw Retrofit 1 Response and parses it here, so the reply's Date
     * header can be attached as serverDateTime. The body is cast to TypedByteArray and decoded in
     * the platform default charset before Gson parses it. Only RetrofitError is caught, so a cast
     * or JSON error reaches the caller, and failures post no RetrofitErrorEvent.
     */
    public static ApiResponseAccountSubscription httpGetAccSubscriptions() {
        ApiResponseAccountSubscription res = null;
        try {
            Response response = App.getRestClient().getApiServiceGeneral().getAccountSubscription(EmptyOutput.INSTANCE);

            // Parse the body, then take the server datetime from the Date header
            final String body = new String(((TypedByteArray) response.getBody()).getBytes());
            res = new Gson().fromJson(body, ApiResponseAccountSubscription.class);

            // Header names are compared ignoring case, and the loop stops at the first Date
            // header. With no such header, serverDateTime keeps its default.
            for (Header header : response.getHeaders()) {
                if (header != null && HEADER_KEY_DATE.equalsIgnoreCase(header.getName())) {
                    long serverDateTime;
                    try {
                        // The shared format keeps parse state in the instance, so it is locked
                        // while parsing to keep concurrent callers from corrupting each other's
                        // results.
                        synchronized (HTTP_HEADER_DATE_FORMAT) {
                            serverDateTime = HTTP_HEADER_DATE_FORMAT.parse(header.getValue()).getTime();
                        }
                    } catch (ParseException e) {
                        // An unparseable Date value falls back to the device clock, so a server
                        // time is still set.
                        serverDateTime = Calendar.getInstance().getTimeInMillis();
                    }
                    res.setServerDateTime(serverDateTime);
                    break;
                }
            }

            res.getStatus().setCode(200);
            LOGD(TAG, "response success: " + res);

        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpGetAccSubscriptions: " + e);
            res = new ApiResponseAccountSubscription();
            res.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                res.getStatus().setMessage(e.getResponse().getReason());
                res.getStatus().setCode(e.getResponse().getStatus());
            }
        }
        return res;
    }

    /**
     * Calls the ping endpoint. Success stamps 200; failure copies the HTTP reason and status when
     * a reply exists and posts a RetrofitErrorEvent.
     */
    public static ApiResponse httpPing() {
        ApiResponse pingResponse = null;
        try {
            pingResponse = App.getRestClient().getApiServiceGeneral().ping(EmptyOutput.INSTANCE);
            pingResponse.getStatus().setCode(200);
            LOGD(TAG, "response success: " + pingResponse);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: httpPing: " + e);
            pingResponse = new ApiResponse();
            pingResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                pingResponse.getStatus().setMessage(e.getResponse().getReason());
                pingResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return pingResponse;
    }

    /**
     * Packs clientId, the current password and the new password into one request; the reply
     * carries only a Status. The failure mapping matches httpAircraftsSync, and success is not
     * logged.
     */
    public static ApiResponse httpNewPassword(String clientId, String userPasswd, String newPasswd) {
        final ApiNewPasswordRequest request = new ApiNewPasswordRequest("YOUR_CLIENT_ID", clientId, userPasswd, newPasswd);
        ApiResponse apiNewPasswordResponse;
        try {
            apiNewPasswordResponse = App.getRestClient().getApiServiceGeneral().setNewPassword(request);
            apiNewPasswordResponse.getStatus().setCode(200);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: " + "httpNewPassword: " + e);
            apiNewPasswordResponse = new ApiResponse();
            apiNewPasswordResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiNewPasswordResponse.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiNewPasswordResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiNewPasswordResponse;
    }

    /**
     * Confirms a mobile number. A null request returns null rather than a failure object, and a
     * success returns the server's response with no code stamped. On failure the event is posted
     * first, then a fresh Status replaces the new response's own. Success false is set last so it
     * holds whether or not an HTTP reply existed.
     */
    public static ApiResponse httpConfirmMobileNumber(@NonNull ApiRequestConfirmMobileNumber request) {
        if (request == null) {
            LOGD(TAG, "Cannot confirm mobile number. Request is null.");
            return null;
        }
        try {
            final ApiResponse response = App.getRestClient().getApiServiceGeneral().confirmMobileNumber(request);
            LOGD(TAG, "httpConfirmMobileNumber: response success");
            return response;

        } catch (RetrofitError e) {
            LOGD(TAG, "httpConfirmMobileNumber failed: " + e);
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
            final ApiResponse response = new ApiResponse();
            response.status = new Status();
            if (e.getResponse() != null) {
                response.status.setMessage(e.getResponse().getReason());
                response.status.setCode(e.getResponse().getStatus());
            }
            response.status.setSuccess(false);
            return response;
        }
    }

    /**
     * Requests a password-reset email for clientId, sending CommonUrls.restorePasswordUrl in the
     * same request. The failure mapping matches httpAircraftsSync.
     */
    public static ApiResponse httpRestorePassword(String clientId) {
        final ApiRestorePasswordRequest request = new ApiRestorePasswordRequest("YOUR_CLIENT_ID", clientId, CommonUrls.restorePasswordUrl);
        ApiResponse apiRestorePasswordResponse;
        try {
            apiRestorePasswordResponse = App.getRestClient().getApiServiceGeneral().sendNewPasswordEmail(request);
            apiRestorePasswordResponse.getStatus().setCode(200);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: " + "httpRestorePassword: " + e);
            apiRestorePasswordResponse = new ApiResponse();
            apiRestorePasswordResponse.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiRestorePasswordResponse.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiRestorePasswordResponse.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiRestorePasswordResponse;
    }

    /**
     * Confirms the email using clientId, a temporary password and a new password; the first two
     * may be null. Success returns the server's object with its status unchanged. Failure builds a
     * response with null data and success false, plus the reason and code when an HTTP reply
     * exists.
     */
    public static ApiResponseConfirmEmail confirmEmail(@Nullable String clientId, @Nullable String tempPasswd, String newPasswd) {
        final ApiConfirmEmailRequest request = new ApiConfirmEmailRequest(clientId, tempPasswd, newPasswd);
        ApiResponseConfirmEmail apiResponseConfirmEmail;
        try {
            apiResponseConfirmEmail = App.getRestClient().getApiServiceGeneral().confirmEmail(request);
        } catch (RetrofitError e) {
            LOGD(TAG, "response failed: confirmEmail: " + e);
            apiResponseConfirmEmail = new ApiResponseConfirmEmail(null);
            apiResponseConfirmEmail.getStatus().setSuccess(false);
            if (e.getResponse() != null) {
                apiResponseConfirmEmail.getStatus().setMessage(e.getResponse().getReason());
            }
            if (e.getResponse() != null) {
                apiResponseConfirmEmail.getStatus().setCode(e.getResponse().getStatus());
            }
            EventBus.getDefault().post(new RetrofitErrorEvent(e));
        }
        return apiResponseConfirmEmail;
    }

    /**
     * Creates an account and, unlike the other wrappers, catches nothing, so a RetrofitError
     * reaches the caller. When the server reports success, clean() is called on the UserInfo
     * singleton, the new email and password are stored, and status.code is set to 4221 rather than
     * an HTTP code. Otherwise success is forced to false.
     */
    public static ApiResponseRegister httpRegister(String email, String userPasswd, String appKey, String segment) throws Exception {
        final ApiRegisterRequest request = new ApiRegisterRequest(email, userPasswd, appKey, segment);
        ApiResponseRegister apiResponseRegister = App.getRestClient().getApiServiceGeneral().createAccount(request);
        if (apiResponseRegister.getStatus().isSuccess()) {
            final UserInfo userInfo = UserInfo.getInstance();
            userInfo.clean();
            userInfo.setEmail(email);
            userInfo.setPasswd(userPasswd);
            apiResponseRegister.status.code = 4221;
        } else {
           apiResponseRegister.status.success = false;
        }
        return apiResponseRegister;
    }
}
