/*
 * Before fetching the user's plans, pushes locally saved plans to the server and then settles
 * plans marked as deleted. onExecuteRequest runs syncLocalPlansWithServer and then httpGetPlans.
 * Uploads go one at a time with a reachability check before each. A lost connection cancels the
 * sync before any deletion is sent. A 403 on upload throws HttpException403 out of
 * onExecuteRequest, so the plan fetch is not reached.
 */
package apinew.jobs.plans

import apinew.HttpException403
import apinew.jobs.DeleteFlightJob
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestPlanDelete
import apinew.rest.model.ApiResponsePlanEdit
import apinew.rest.model.ApiResponsePlans

import com.DradeNor.database.Db
import com.DradeNor.database.model.plan.PlanDataUtils

import utils.ConnectionDetector
import utils.LogUtils
import utils.UserInfo

open class SyncPlansAndGetRecentPlansJob :
    GetRecentPlansJob {

    constructor(userEmail: String, password: String, type: AbstractPlansJob.Type, recentPlansCount: Int) : super(
        userEmail,
        password,
        type,
        recentPlansCount
    )

    private fun checkLocalPlansToUpdate(result: ApiResponsePlanEdit?) {
        // Reads the local saved plans again on each call. Any plan that comparePlans matches to
        // the server's returned plan gets the server data stored under its local pk, so that row
        // is updated in place.
        val localSavedPlans =
            Db.getFlightPlanSQL().getLocalSavedFlightPlans(userEmail, type == AbstractPlansJob.Type.TEMPLATES)
        for (localSavedPlanData in localSavedPlans) {
            if (result != null && result.planEditData != null) {
                if (PlanDataUtils.comparePlans(result.planEditData.planData, localSavedPlanData)) {
                    result.planEditData.planData.setPk(localSavedPlanData.pk)
                    Db.getFlightPlanSQL().insertOrUpdateFlightPlanWithPK(
                        result.planEditData.planData,
                        userEmail
                    )
                    LogUtils.LOGD(TAG, "to update: $localSavedPlanData")
                }
            } else {
                // A null result or null planEditData stops the loop at the first plan, because
                // nothing can be compared.
                LogUtils.LOGE(TAG, "ApiResponsePlanEdit object is null")
                break
            }
        }
    }

    private fun syncLocalPlansWithServer() {
        // Deletions are sent only when every upload passed its reachability check; a false return
        // means the connection was lost partway through.
        if (!uploadLocalDraftsToSrv()) {
            return
        }
        toSyncDeletedPlans()
    }

    private fun toSyncDeletedPlans() {
        val deletedFlightsIds =
            Db.getFlightPlanSQL().getDeletedFlightsIds(UserInfo.getInstance().email)
        if (deletedFlightsIds.isNotEmpty()) {
            LogUtils.LOGD(TAG, "ConnectionChangeReceiver syncLocalPlansWithServer deleted: $deletedFlightsIds")
            // The locally marked pks are turned into the server ids that the delete request needs.
            val idsToDelete = Db.getFlightPlanSQL().getFlightsByPks(deletedFlightsIds)
            LogUtils.LOGD(TAG, "ids to delete: $idsToDelete")
            // When the host is unreachable, the delete marks are kept for a later sync.
            if (ConnectionDetector.isReachablePingHost()) {
                val status = HttpWrapper.httpDeletePlans(ApiRequestPlanDelete(idsToDelete)).status
                // The request covers all marked plans, so a single status decides for every one:
                // all are removed locally, or all have their mark cleared.
                if (status.isSuccess) {
                    deletedFlightsIds.forEach {
                        DeleteFlightJob.deleteFlightLocally(it)
                    }
                } else {
                    // server delete failed: clear the local delete mark
                    deletedFlightsIds.forEach {
                        Db.getFlightPlanSQL().unMarkFlightFromDelete(it)
                    }
                }
            }
        }
    }

    /*Return false if sync was canceled*/
    private fun uploadLocalDraftsToSrv(): Boolean {
        val localSavedFlightPlans =
            Db.getFlightPlanSQL().getLocalSavedFlightPlans(userEmail, type == AbstractPlansJob.Type.TEMPLATES)
        for (localFlightPlan in localSavedFlightPlans) {
            if (ConnectionDetector.isReachablePingHost()) {
                val result = HttpWrapper.httpEditPlanSync(localFlightPlan)
                // Codes other than 200 and 403 are skipped without logging, and the loop moves on
                // to the next plan.
                if (result.status.code == 200) {
                    checkLocalPlansToUpdate(result)
                    LogUtils.LOGD(
                        TAG,
                        "ConnectionChangeReceiver syncLocalPlansWithServer local saved: $localFlightPlan"
                    )
                } else if (result.status.code == 403) {
                    throw HttpException403()
                }
            } else {
                // Plans already uploaded stay uploaded; only the later ones and the deletion step
                // are skipped.
                return false
            }
        }
        return true
    }

    override fun onExecuteRequest(): ApiResponsePlans {
        syncLocalPlansWithServer()
        return httpGetPlans()
    }

    companion object {

        @JvmField
        val TAG: String = SyncPlansAndGetRecentPlansJob::class.java.simpleName
    }
}
