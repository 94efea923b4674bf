/*
 * Saves one flight plan for a user in the local database through the job queue, with no network
 * call, and announces the saved plan. onExecuteRequest inserts or updates the row and returns the
 * same PlanData object, with its key filled in after an insert. onJobStatusUpdate posts a
 * SavedFlightPlanToDbEvent only when the status is STATUS_ON_FINISHED, so other statuses send
 * nothing.
 */
package apinew.jobs;

import android.util.Pair;

import apinew.events.SavedFlightPlanToDbEvent;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class SavePlanLocallyJob extends BaseCommunicationRRJob<PlanData> {
    public static final String TAG = SavePlanLocallyJob.class.getSimpleName();
    public final PlanData planData;
    public final String userEmail;

    public SavePlanLocallyJob(PlanData planData, String userEmail) {
        super(TAG, new Params(PRIORITY_5).groupBy(TAG));
        this.planData = planData;
        this.userEmail = userEmail;
    }

    private PlanData savePlanToDb() {
        // The first value of the pair tells whether a row was inserted, and the second holds the
        // generated key.
        Pair<Integer, Long> result = Db.getFlightPlanSQL().insertOrUpdateFlightPlanWithPK(planData, userEmail);
        // 1 means a new row was inserted
        if (result.first.intValue() == 1) {
            // Only an insert copies the new key into the plan, narrowing it from long to int; an
            // update keeps the plan's existing key.
            planData.setPk(result.second.intValue());
        }
        return planData;
    }

    @Override
    public PlanData onExecuteRequest() throws Exception {
        return savePlanToDb();
    }

    @Override
    public void onHandleResponse(PlanData response) {

    }

    @Override
    public void onJobStatusUpdate(int status, PlanData result, String errMsg) {
        if (status == ResultStatus.STATUS_ON_FINISHED) {
            EventBus.getDefault().post(new SavedFlightPlanToDbEvent(result));
        }
    }
}
