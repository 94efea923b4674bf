/*
 * Edits a plan on the server like EditPlanJob, but reports through
 * EditPlanFinishedAdvancedEditEvent and carries an explicit template flag. httpEditPlan replaces
 * the parent's request step. onHandleResponse updates matching locally saved plans on a 200 reply
 * before posting the event.
 */
package apinew.jobs;

import apinew.HttpException403;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponsePlanEdit;

import com.DradeNor.activity.quickfile.event.EditPlanFinishedAdvancedEditEvent;
import com.DradeNor.database.model.plan.PlanData;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

/**
 * Job responsible for editing selected planData and saving it into PlanData table.
 */

public class EditPlanAdvancedEditJob extends EditPlanJob {
    public static String SINGLE_INSTANCE_ID = EditPlanAdvancedEditJob.class.getSimpleName();

    public boolean isTemplate = false;

    static {
        EditPlanJob.TAG = EditPlanAdvancedEditJob.class.getSimpleName();
    }

    public EditPlanAdvancedEditJob(PlanData planData, boolean isTemplate) {
        // toFile is always false for this job.
        super(planData, false);
        this.isTemplate = isTemplate;
        // The plan itself is marked with the template flag before httpEditPlan sends it.
        planData.setIsTemplate(isTemplate);
    }


    @Override
    public ApiResponsePlanEdit httpEditPlan() {
        // Unlike the parent, a failed ping posts no event here; the returned response carries only
        // the message.
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponsePlanEdit apiResponsePlanEdit = new ApiResponsePlanEdit();
            apiResponsePlanEdit.getStatus().setMessage("ping end point is not reachable");
            return apiResponsePlanEdit;
        } else {
            return HttpWrapper.httpEditPlanSync(planData);
        }
    }

    @Override
    public void onHandleResponse(ApiResponsePlanEdit response) throws HttpException403 {
        // A cancelled job stops here, so there is no local update and no event.
        if (isCancelled()) {
            return;
        }
        if (response.getStatus().getCode() == HTTP_CODE_200){
            checkLocalPlansToUpdate(response);
            EventBus.getDefault().post(new EditPlanFinishedAdvancedEditEvent(response, toFile, isTemplate));
        }else if(response.getStatus().getCode() == HTTP_CODE_403){
            throw new HttpException403();
        }
        else{
            // Codes other than 200 and 403 post the same event type, so one subscriber sees both
            // outcomes.
            EventBus.getDefault().post(new EditPlanFinishedAdvancedEditEvent(response, toFile, isTemplate));
        }
    }
}
