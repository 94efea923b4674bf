/*
 * Base for jobs that fetch the plans of one Type from the server and reconcile the local database
 * with them. onExecuteRequest calls httpGetPlans, which checks ping reachability and then calls
 * the subclass's fetchPlans with the status string for the type. A successful list is stored,
 * offline-created briefing packs are renamed and re-linked, and their upload is started. A
 * RetrofitError becomes a failed ApiResponsePlans and is also posted as a RetrofitErrorEvent.
 * onHandleResponse turns 403 into HttpException403, and onJobStatusUpdate posts a
 * GetPlansFinishedEvent tagged with the type.
 */
package apinew.jobs.plans;

import lorrevio.App;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.events.GetPlansFinishedEvent;
import apinew.events.RetrofitErrorEvent;
import apinew.jobs.AbstractCommunicationRRJob;
import apinew.jobs.LoginJob;
import apinew.rest.model.ApiResponsePlans;

import com.DradeNor.FileUtilsKt;
import com.DradeNor.activity.briefing.upload.workers.UploadSavedOfflineDocumentsWorker;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit.RetrofitError;

import org.greenrobot.eventbus.EventBus;
import kotlin.Pair;

import utils.ConnectionDetector;
import utils.LogUtils;

public abstract class AbstractPlansJob extends AbstractCommunicationRRJob<ApiResponsePlans> {

    public static final String TAG = AbstractPlansJob.class.getSimpleName();

    public final String mUserEmail;
    public final String mPassword;
    public final Type mType;

    public AbstractPlansJob(String userEmail, String password, Type type) {
        // Group, tag and single id all use the type name. Jobs for different types therefore run
        // in separate groups, while jobs of the same type, from any subclass, share one group and
        // one single-instance id.
        super(TAG, new Params(PRIORITY_10)
                .groupBy(type.name())
                .addTags(type.name())
                .setSingleId(type.name()));

        mUserEmail = userEmail;
        mPassword = password;
        mType = type;
    }

    /**
     * Called from processSuccessAnswer when the body reports 403. It logs in again synchronously
     * with the stored email and password.
     */
    private void executeReLoginJob() {
        new LoginJob(mUserEmail, mPassword, false);
        LoginJob.Companion.httpLoginSync(mUserEmail, mPassword, "YOUR_CLIENT_SECRET");
    }

    public abstract ApiResponsePlans fetchPlans(String status);

    /**
     * Synchronizing on this stops two calls on the same job instance from interleaving their fetch
     * and database writes. Only RetrofitError is caught here, so any other exception from
     * fetchPlans or the database propagates to the job.
     */
    private ApiResponsePlans httpPlansSync(final String status) {
        ApiResponsePlans response = null;
        synchronized (this) {
            try {
                response = fetchPlans(status);
                processSuccessAnswer(response);
            } catch (RetrofitError e) {
                LogUtils.LOGD(TAG, "response failed: " + e.getMessage());
                response = processErrAnswer(e);
            }
        }

        return response;
    }

    @NonNull
    private ApiResponsePlans processErrAnswer(RetrofitError retrofitError) {
        final ApiResponsePlans response = new ApiResponsePlans();
        response.getStatus().setSuccess(false);
        if (retrofitError.getResponse() != null) {
            response.getStatus().setMessage(retrofitError.getResponse().getReason());
        }

        if (retrofitError.getResponse() != null) {
            response.getStatus().setCode(retrofitError.getResponse().getStatus());
        }

        EventBus.getDefault().post(new RetrofitErrorEvent(retrofitError));

        return response;
    }

    private void processSuccessAnswer(ApiResponsePlans response) {
        // Forces the code to 200 for any body that reports success, so later code comparing codes
        // sees a consistent value.
        if (response.getStatus().isSuccess()) {
            response.getStatus().setCode(HttpURLConnection.HTTP_OK);
        }
        LogUtils.LOGD(TAG, "response success: " + response);

        final List<PlanData> plans = response.getPlanList();

        if (response.getStatus().isSuccess()) {
            Db.getFlightPlanSQL().insertOrUpdateFlightPlans(plans, mUserEmail, mType);

            final List<Pair<String, String>> newBriefingPacks =
                    Db.getBriefingPackDocsSQL().getAllOfflineCreatedBriefingPacks();

            // Each pair is passed in the same order to the file rename and then to the database
            // update. The upload worker is started once, after all pairs are handled, and only if
            // there was at least one pair.
            if (!newBriefingPacks.isEmpty()) {
                for (Pair<String, String> pair : newBriefingPacks) {
                    FileUtilsKt.renameBriefingPack(pair.getFirst(), pair.getSecond());

                    Db.getBriefingPackDocsSQL().updateBriefingPackDocsPlanId(pair.getFirst(), pair.getSecond());
                }

                UploadSavedOfflineDocumentsWorker.Companion.uploadFiles(App.getAppContext());
            }
        } else if (response.getStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            executeReLoginJob();
        }

        // Runs after both branches, on success and on failure alike, with whatever list the
        // response holds.
        Db.getFlightPlanSQL().clearFlightPlans(plans, mUserEmail, mType);
    }

    public Type getType() {
        return mType;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public ApiResponsePlans httpGetPlans() {
        // When the host is unreachable, a finished event is posted right away with a fixed status
        // and a response carrying only a message. No code is set, so onHandleResponse does not
        // throw.
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponsePlans response = new ApiResponsePlans();
            response.getStatus().setMessage("ping end point is not reachable");
            EventBus.getDefault().post(new GetPlansFinishedEvent(mType, 4, response));
            return response;
        }

        // The status string comes from the type's code. For example, DRAFTS has code 1,
        // values()[1] is DRAFTS, and the result is "draft". ALL has code 4, which is in range but
        // has no case, so the result is null.
        return httpPlansSync(Type.getStatus(mType.getPosition()));
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD(TAG, "Get plans Job Cancelled");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        LogUtils.LOGET(TAG, "Get plans Job Failed", throwable);
        return super.shouldReRunOnThrowable(throwable, runCount, maxRunCount);
    }

    @Override
    public ApiResponsePlans onExecuteRequest() throws Exception {
        return httpGetPlans();
    }

    @Override
    public void onHandleResponse(ApiResponsePlans response) throws HttpException403 {
        if (response.getStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new HttpException403();
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponsePlans response, String errorMessage) {
        EventBus.getDefault().post(new GetPlansFinishedEvent(mType, status, response));
    }

    /**
     * Each code equals the constant's ordinal, and getByType and getStatus rely on this because
     * they index values() by the code.
     */
    public enum Type {
        ACTIVE(0),
        DRAFTS(1),
        HISTORIC(2),
        TEMPLATES(3),
        ALL(4);

        public final int mCode;

        Type(int code) {
            mCode = code;
        }

        public static Type getByType(int index) {
            // Any index outside 0..4, such as -1 or 5, falls back to ALL.
            return (index < values().length && index >= 0) ? values()[index] : ALL;
        }

        public static String getStatus(int index) {
            // An out-of-range index gives an empty string, while ALL falls through the switch to
            // null. TEMPLATES maps to the same "draft" string as DRAFTS.
            if (!(index < values().length && index >= 0)) return "";

            switch (values()[index]) {
                case ACTIVE:
                    return "active";
                case DRAFTS:
                    return "draft";
                case TEMPLATES:
                    return "draft";
                case HISTORIC:
                    return "historic";
            }

            return null;
        }

        public int getPosition() {
            return mCode;
        }

    }
}
