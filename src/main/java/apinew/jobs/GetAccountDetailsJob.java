/*
 * Fetches the signed-in user's account details, merges them into the stored user record and copies
 * the name and phone into that user's own crew entry. onExecuteRequest pings, makes the raw HTTP
 * call, reads the body as text and lets handleResponse parse the JSON status and data blocks into
 * the UserData loaded from the database. It posts GetAccountDetailsEvent itself on ping failure
 * and on success, and reports HTTP failure through onJobStatusUpdate. onHandleResponse persists
 * the merged user on a successful 200 reply and updates UserInfo and the crew table, or throws
 * HttpException403. The JSON helpers are static and need no job instance.
 */
package apinew.jobs;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.model.UserData;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseAccountDetails;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Crew;
import com.birbit.android.jobqueue.Params;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import retrofit.client.Response;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

public class GetAccountDetailsJob extends AbstractCommunicationRRJob<ApiResponseAccountDetails> {
    /**
     * The tag is the event class's simple name, not this class's; it also serves as the single id.
     */
    public static final String TAG = GetAccountDetailsEvent.class.getSimpleName();
    public static final String JSON_FIELD_STATUS = "status";
    public static final String JSON_FIELD_DATA = "data";
    public static final String JSON_FIELD_SUCCESS = "success";
    public static final String JSON_FIELD_MESSAGE = "message";

    public GetAccountDetailsJob() {
        this(TAG);
    }

    public GetAccountDetailsJob(String tag) {
        // setSingleId with the tag makes the queue keep a single job per tag; subclasses pass
        // their own tag and so get their own slot.
        super(tag, new Params(PRIORITY_5).groupBy(tag).addTags(tag).setSingleId(tag));
    }

    /**
     * Returns whether the call succeeded, paired with the Retrofit Response; the caller allows
     * that Response to be null on failure.
     */
    public Pair<Boolean, Response> executeRequest() {
        return HttpWrapper.httpGetAccountDetails();
    }

    @Nullable
    public static JsonObject getAsJsonObject(@NonNull String json, @NonNull String key) {
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
            Gson context = new Gson();
            JsonObject jsonObject = context.fromJson(json, JsonObject.class);
            return jsonObject.get(key).getAsJsonObject();
        } else {
            LogUtils.LOGD(TAG, "All params are required!");
            return null;
        }
    }

    @Nullable
    public static String getJsonString(@NonNull Response response) throws Exception {
        if (response == null) {
            return null;
        }

        StringBuilder r = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                r.append(line);
            }
        } finally {
            reader.close();
        }

        return r.toString();
    }

    /**
     * Merges the reply into currentUser and returns that same object. It throws
     * IllegalArgumentException when no user is given, and IllegalStateException with the server's
     * message when status.success is false.
     */
    public static UserData handleResponse(@Nullable UserData currentUser, String json) throws Exception {
        if (currentUser == null) {
            throw new IllegalArgumentException("currentUser can't be null");
        } else {
            JsonObject status = getAsJsonObject(json, JSON_FIELD_STATUS);

            if (!status.get(JSON_FIELD_SUCCESS).getAsBoolean()) {
                throw new IllegalStateException(status.get(JSON_FIELD_MESSAGE).getAsString());
            } else {
                JsonObject data = getAsJsonObject(json, JSON_FIELD_DATA);
                String email = data.get("email").getAsString();
                String phone = data.get("mobile_phone").getAsString();
                String phone_confirmed = data.get("mobile_phone_confirmed").getAsString();

                String title = data.get("title").getAsString();
                String last_name = data.get("last_name").getAsString();
                String first_name = data.get("first_name").getAsString();
                // toString keeps billing_details as JSON text, so a nested object is stored whole.
                String billing_details = data.get("billing_details").toString();

                // Fields change only when the stored email equals the reply's email ignoring
                // letter case. A mismatch or an empty stored email returns the user untouched.
                if (!TextUtils.isEmpty(currentUser.getEmail())) {
                    if (currentUser.getEmail().equalsIgnoreCase(email)) {
                        // Empty server values keep the current first name, and likewise for phone
                        // confirmation and title below.
                        currentUser.setFirstName(TextUtils.isEmpty(first_name) ? currentUser.getFirstName() : first_name);

                        // Last name and phone also set their origin fields: to the new value when
                        // one is present, or to an empty string when the server sent none, in
                        // which case the current value is kept.
                        if (!TextUtils.isEmpty(last_name)) {
                            currentUser.setLastName(last_name);
                            currentUser.setOriginPic(last_name);
                        } else {
                            currentUser.setLastName(currentUser.getLastName());
                            currentUser.setOriginPic("");
                        }

                        if (!TextUtils.isEmpty(phone)) {
                            currentUser.setPhone(phone);
                            currentUser.setOriginPhone(phone);
                        } else {
                            currentUser.setPhone(currentUser.getPhone());
                            currentUser.setOriginPhone("");
                        }

                        currentUser.setPhoneConfirmed(TextUtils.isEmpty(phone_confirmed) ? currentUser.getPhoneConfirmed() : phone_confirmed);
                        currentUser.setTitle(TextUtils.isEmpty(title) ? currentUser.getTitle() : title);
                        // Billing details are overwritten even when empty.
                        currentUser.setBillingDetails(billing_details);
                    }
                }

                return currentUser;
            }
        }
    }

    @Override
    public ApiResponseAccountDetails onExecuteRequest() throws Exception {
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponseAccountDetails apiResponse = new ApiResponseAccountDetails();
            apiResponse.getStatus().setMessage("ping end point is not reachable");
            EventBus.getDefault().post(new GetAccountDetailsEvent(STATUS_NO_INTERNET, apiResponse, "ping end point is not reachable"));
            return apiResponse;
        } else {
            Pair<Boolean, Response> responseData = executeRequest();
            ApiResponseAccountDetails apiResponseAccountDetails = new ApiResponseAccountDetails();

            // responseData.first decides success. The code is the HTTP status from the Response,
            // which onHandleResponse later compares with 200.
            if (responseData.first) {
                apiResponseAccountDetails.getStatus().setSuccess(true);
                apiResponseAccountDetails.getStatus().setCode(responseData.second.getStatus());

                // The stored logged-in user is the merge target; if there is none, handleResponse
                // throws.
                UserData userData = Db.getUserSQL().getLoginnedUser();
                userData = handleResponse(userData, getJsonString(responseData.second));
                apiResponseAccountDetails.setUserData(userData);

                //notify UI
                EventBus.getDefault().post(new GetAccountDetailsEvent(STATUS_ON_FINISHED, apiResponseAccountDetails, null));
            } else {
                apiResponseAccountDetails.getStatus().setSuccess(false);
                // Without a Response the code is -1, which equals neither 200 nor 403.
                apiResponseAccountDetails.getStatus().setCode(responseData.second != null ? responseData.second.getStatus() : -1);

                //notify UI (through the job's own event, so subclasses report their failure)

                onJobStatusUpdate(4, apiResponseAccountDetails,
                        responseData.second != null
                                ? responseData.second.getReason() : "an error accrued during getting account details");

            }

            return apiResponseAccountDetails;
        }
    }

    @Override
    public void onHandleResponse(ApiResponseAccountDetails response) throws HttpException403 {


        //save to db
        if (response.getStatus().isSuccess() && response.getStatus().getCode() == HTTP_CODE_200) {
            // Saving requires both the success flag and a 200 code. The merged user is written and
            // its names are copied into UserInfo.
            Db.getUserSQL().updateUserData(response.getUserData());
            UserInfo.getInstance().setFirstName(response.getUserData().getFirstName());
            UserInfo.getInstance().setLastName(response.getUserData().getLastName());

            //update crew member
            String loginEmail = response.getUserData().getEmail();
            // Scans the crew rows stored under the login email. Each row whose own email matches
            // it, ignoring case, gets the user's first name, last name and phone.
            List<Crew> crewList = Db.getCrewSQL().getCrewList(loginEmail);
            if (crewList != null && crewList.size() > 0) {
                for (int i = 0; i < crewList.size(); i++) {
                    Crew crew = crewList.get(i);
                    String crewEmail = crew.getEmail();

                    if (!TextUtils.isEmpty(crewEmail)) {
                        if (crewEmail.equalsIgnoreCase(loginEmail)) {
                            crew.setFirstName(response.getUserData().getFirstName());
                            crew.setLastName(response.getUserData().getLastName());
                            crew.setPhone(response.getUserData().getPhone());

                            Db.getCrewSQL().updateCrew(crew, loginEmail);
                        }
                    }
                }
            }
        } else if (response.getStatus().getCode() == HTTP_CODE_403) {
            throw new HttpException403();
        } else {
            // Other failures post an error event with a null response.
            EventBus.getDefault().post(new GetAccountDetailsEvent(STATUS_ON_ERROR, null, "can't update account details"));
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAccountDetails apiResponse, String errorMsg) {
        // Every status update is forwarded unchanged as a GetAccountDetailsEvent.
        EventBus.getDefault().post(new GetAccountDetailsEvent(status, apiResponse, errorMsg));
    }


    public static final class GetAccountDetailsEvent {
        public final int mStatus;
        public final ApiResponseAccountDetails mResponse;
        public final String mErrorMessage;

        public GetAccountDetailsEvent(int status, ApiResponseAccountDetails response, String errorMessage) {
            this.mStatus = status;
            this.mResponse = response;
            this.mErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseAccountDetails getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
