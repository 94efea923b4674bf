/*
 * Sends a business account lead (contact, airfield and aircraft details) to the sign-up API in a
 * queued job. A non-200 status becomes a thrown error, and every status update is posted on
 * EventBus as a ResultEvent.
 */
package apinew.jobs

import com.DradeNor.activity.login.core.business.ApiCreateLeadResponse
import com.DradeNor.activity.login.core.business.BusinessAccountSignUpRestApi
import com.birbit.android.jobqueue.Params
import org.greenrobot.eventbus.EventBus
/**
 * Priority 10, grouped by TAG; network is not required by these params.
 */
class CreateLeadForBusinessAccountJob(
    val email: String,
    val firstName: String,
    val lastName: String,
    val phoneNumber: String,
    val homeAirfield: String,
    val aircraftType: String)

    : AbstractCommunicationRRJob<ApiCreateLeadResponse?>(TAG, Params(10).groupBy(TAG).addTags(TAG)) {

    class ResultEvent(
            val jobStatus: Int,
            val response: ApiCreateLeadResponse?,
            val errorMessage: String?)

    companion object {
        @JvmField
        val TAG = CreateLeadForBusinessAccountJob::class.java.simpleName
    }

    @Throws(Exception::class)
    override fun onExecuteRequest(): ApiCreateLeadResponse? {
        val response = BusinessAccountSignUpRestApi().actionCreateLead(email, firstName, lastName, phoneNumber, homeAirfield, aircraftType)

        // Throwing hands the failure to the base job, using the server's error text as the
        // message.
        if (response.statusCode != 200) {
            throw IllegalStateException(response.error)
        }

        return response
    }

    /**
     * Posted for every status, so failures arrive with a null response and an error message.
     */
    override fun onJobStatusUpdate(
        @ResultStatus.JobStatus status: Int,
        response: ApiCreateLeadResponse?,
        errorMessage: String?
    ) {
        EventBus.getDefault().post(ResultEvent(status, response, errorMessage))
    }

    /**
     * Empty; callers get the result only through ResultEvent.
     */
    override fun onHandleResponse(response: ApiCreateLeadResponse?) {

    }
}
