/*
 * Sends an edited plan to the server as a queued job. On a 200 reply, it overwrites each locally
 * saved plan that PlanDataUtils.comparePlans matches with the server's edited copy.
 * onExecuteRequest calls httpEditPlan, which pings first and returns a message-only response if
 * the host is unreachable. onHandleResponse then saves and posts EditPlanFinishedEvent, or throws
 * HttpException403 on a 403. The user email and template flag are fixed at construction and select
 * which saved plans are compared.
 */
package apinew.jobs;

import apinew.HttpException403;
import apinew.events.EditPlanFinishedEvent;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponsePlanEdit;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.database.model.plan.PlanDataUtils;
import com.birbit.android.jobqueue.Params;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

/**
 * Job responsible for editing selected planData and saving it into PlanData table.
 */

public class EditPlanJob extends AbstractCommunicationRRJob<ApiResponsePlanEdit> {
    public static String TAG = EditPlanJob.class.getSimpleName();
    public PlanData planData;
    public final boolean toFile;
    public boolean isTemplate = false;
    public final String email;

    public EditPlanJob(PlanData planData, boolean toFile) {
        // There is no requireNetwork here; reachability is checked by the ping in httpEditPlan
        // instead.
        super(TAG, new Params(PRIORITY_5).groupBy(TAG).addTags(TAG));
        this.planData = planData;
        this.toFile = toFile;
        // Captured once, so a job that runs later still writes under the user who queued it.
        this.email = UserInfo.getInstance().getEmail();
        this.isTemplate = planData.isTemplate();
    }

    /**
     * Loads the saved plans for the captured email and template flag. For each plan that
     * comparePlans matches, it copies that plan's primary key onto the edited plan and writes the
     * edited plan with that key, so the matched row is the one written.
     */
    public void checkLocalPlansToUpdate(ApiResponsePlanEdit response) {
        List<PlanData> listSavedPlans = Db.getFlightPlanSQL().getLocalSavedFlightPlans(email, isTemplate);

        for (PlanData plan : listSavedPlans) {
            if (response != null && response.getPlanEditData() != null) {
                PlanData editedPlan = response.getPlanEditData().getPlanData();
                if (PlanDataUtils.comparePlans(editedPlan, plan)) {
                    editedPlan.setPk(plan.getPk());
                    Db.getFlightPlanSQL().insertOrUpdateFlightPlanWithPK(response.getPlanEditData().getPlanData(), email);
                    LogUtils.LOGD(TAG, "to update: " + plan);
                }
            } else {
                LogUtils.LOGE(TAG, "ApiResponsePlanEdit object is null");
                break;
            }
        }
    }

    public ApiResponsePlanEdit httpEditPlan() {
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponsePlanEdit apiResponsePlanEdit = new ApiResponsePlanEdit();
            apiResponsePlanEdit.getStatus().setMessage("ping end point is not reachable");
            // The ping-failure path posts the finished event itself, with the message-only
            // response.
            EventBus.getDefault().post(new EditPlanFinishedEvent(apiResponsePlanEdit, toFile, isTemplate));
            return apiResponsePlanEdit;
        } else {
            return HttpWrapper.httpEditPlanSync(planData);
        }
    }

    @Override
    public ApiResponsePlanEdit onExecuteRequest() throws Exception {
        return httpEditPlan();
    }

    @Override
    public void onHandleResponse(ApiResponsePlanEdit response) throws HttpException403 {
        if (response.getStatus().getCode() == HTTP_CODE_200){
            checkLocalPlansToUpdate(response);
            EventBus.getDefault().post(new EditPlanFinishedEvent(response, toFile, isTemplate));
        }else if(response.getStatus().getCode() == HTTP_CODE_403){
            throw new HttpException403();
        }
        else{
            EventBus.getDefault().post(new EditPlanFinishedEvent(response, toFile, isTemplate));
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponsePlanEdit response, String message) {

    }
}
