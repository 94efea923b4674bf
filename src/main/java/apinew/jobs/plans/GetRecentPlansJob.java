/*
 * Fetches up to mCount plans of the job's type through the general API service. For ACTIVE, a
 * successful but empty server list deletes every local non-header plan of that type for the user,
 * so stale plans vanish. After the base class posts its event, a finished status makes
 * FlightPagePresenterImpl reload the plans for the type.
 */
package apinew.jobs.plans;

import lorrevio.App;

import apinew.rest.model.ApiPlansRequest;
import apinew.rest.model.ApiResponsePlans;

import com.DradeNor.activity.plans.model.PlanDataWithHeader;
import com.DradeNor.activity.plans.page.FlightPagePresenterImpl;
import com.DradeNor.database.Db;

import java.util.List;

import utils.LogUtils;

public class GetRecentPlansJob extends AbstractPlansJob {
    public static final String TAG = GetRecentPlansJob.class.getSimpleName();

    public final int mCount;

    public GetRecentPlansJob(String userEmail, String password, Type type, int count) {
        super(userEmail, password, type);
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public ApiResponsePlans fetchPlans(String status) {
        // Builds the request from the type and mCount and calls the API synchronously on the job's
        // thread.
        ApiResponsePlans response = App.getRestClient().getApiServiceGeneral().planListSync(ApiPlansRequest.Companion.generateRequest(getType(), mCount, 1L));

        if (Type.ACTIVE.equals(getType())) {
            int i;
            // Local deletion needs a non-null response with a success status and a non-null list
            // of size zero. A failed or missing list leaves local data untouched.
            if (response != null
                    && response.getStatus().isSuccess()
                    && response.getPlanList() != null
                    && response.getPlanList().size() == 0) {
                final List<PlanDataWithHeader> localFlightsList =
                        Db.getFlightsListSQL().getFlightsByType(getType(), getUserEmail());

                if (localFlightsList.size() > 0) {
                    for (i = 0; i < localFlightsList.size(); i++) {
                        final PlanDataWithHeader flight = localFlightsList.get(i);
                        // Header entries from the local list are kept; only real plan rows are
                        // deleted, by primary key.
                        if (!flight.isHeader()) {
                            LogUtils.LOGD(TAG, "DELETING NOT EXISTING LOCAL FLIGHT PLAN: " + flight);
                            Db.getFlightPlanSQL().deleteFlight(flight.getPk());
                        }
                    }
                }
            }
        }

        return response;
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponsePlans response, String errorMessage) {
        super.onJobStatusUpdate(status, response, errorMessage);
        // The reload happens only after the base class has posted GetPlansFinishedEvent, and only
        // for STATUS_ON_FINISHED.
        if (status == STATUS_ON_FINISHED)
            FlightPagePresenterImpl.Companion.loadPlans(getType(), "", true);
    }

}
