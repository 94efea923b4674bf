/*
 * Deletes a batch of flight plans on the server and then mirrors the outcome in the local
 * database. The job queue runs onExecuteRequest first, which sends the plan ids of every flight in
 * one request. onHandleResponse then either removes each flight and its briefing documents
 * locally, or clears their delete mark so they stay. onJobStatusUpdate publishes the raw response
 * on the EventBus for the UI. The companion helpers also let callers remove a flight locally
 * without a server call.
 */
package apinew.jobs

import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestPlanDelete
import apinew.rest.model.ApiResponsePlanDelete

import com.DradeNor.activity.briefing.DeleteBriefingPackDocsJob
import com.DradeNor.database.Db
import com.DradeNor.database.model.plan.PlanData
import com.birbit.android.jobqueue.Params

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
/**
 * Priority 5. Sharing the group TAG makes the job queue run delete jobs one after another, never
 * in parallel.
 */
class DeleteFlightJob(val flights: List<PlanData>) : AbstractCommunicationRRJob<ApiResponsePlanDelete>(TAG, Params(5).requireNetwork().groupBy(TAG).addTags(TAG)) {

    companion object {
        val TAG = DeleteFlightJob::class.java.simpleName

        /**
         * The record is looked up before deleteFlight runs, because after the delete the lookup
         * would return nothing. The first match, or null if none is found, is what the
         * briefing-pack cleanup receives.
         */
        fun deleteFlightLocally(flightPk: Int) {
            val planId = Db.getFlightPlanSQL().getFlightsByPks(listOf(flightPk)).firstOrNull()
            Db.getFlightPlanSQL().deleteFlight(flightPk)
            DeleteBriefingPackDocsJob.doWork(planId)
        }

        fun deleteFlightLocally(flightId: String, userEmail: String) {
            Db.getFlightPlanSQL().deleteFlight(flightId, userEmail)
            DeleteBriefingPackDocsJob.doWork(flightId)
        }
    }

    override fun onExecuteRequest(): ApiResponsePlanDelete? {
        // The list is sized up front to the flight count. Ids keep the same order as flights.
        val ids = flights.mapTo(ArrayList(flights.size)) { it.getPlanId() }
        return HttpWrapper.httpDeletePlans(ApiRequestPlanDelete(ids))
    }

    override fun onHandleResponse(response: ApiResponsePlanDelete) {
        if (response.status.success) {
            for (f in flights) {
                deleteFlightLocally(f.pk)
            }
        } else {
            for (f in flights) {
                Db.getFlightPlanSQL().unMarkFlightFromDelete(f.pk)
            }
        }
    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponsePlanDelete?, errorMessage: String?) {
        // The event is posted only when there is a response, whatever the status. A network
        // failure with a null response notifies no one.
        if (response != null) {
            EventBus.getDefault().post(ResultDeleteFlightEvent(response))
        }
    }

    class ResultDeleteFlightEvent(val respDelete: ApiResponsePlanDelete)
}
