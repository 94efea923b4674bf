/*
 * Background job that submits a confirmation code, plus an optional email. On success it stores
 * the returned tokens and fetches the account details. If the fetched email matches the one in
 * UserInfo, it adds a LoginJob using the saved password. Otherwise it posts an EventConfirmEmail
 * with status 4 and code CODE_AUTOLOGIN_ERROR. Every status update from the base job is also
 * forwarded to EventBus as an EventConfirmEmail, which ActivateEmailPresenterImpl consumes.
 */
package com.DradeNor.activity.login.confirm

import lorrevio.App
import apinew.jobs.AbstractCommunicationRRJob
import apinew.jobs.GetAccountDetailsJob
import apinew.jobs.LoginJob
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiResponse
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import retrofit.client.Response
import org.greenrobot.eventbus.EventBus
import utils.UserInfo

class ConfirmEmailJob(private val code: String?, private val email: String? = null)
    : AbstractCommunicationRRJob<ApiResponse>(ConfirmEmailJob::class.java.simpleName,
        Params(10)
                .groupBy(ConfirmEmailJob::class.java.simpleName)) {

    @Throws(Exception::class)
    override fun onExecuteRequest(): ApiResponse {
        val response = HttpWrapper.confirmEmail(code, email, "YOUR_API_KEY")
        if (response.status.isSuccess) {
            val accessToken = response.data?.accessToken
            val refreshToken = response.data?.refreshToken
            // Tokens are written to both the REST client and UserInfo before the account-details
            // request; a null data block stores null tokens.
            App.getRestClient().accessToken = accessToken
            App.getRestClient().refreshToken = refreshToken
            UserInfo.getInstance().accessToken = accessToken
            UserInfo.getInstance().refreshToken = refreshToken

            val details = HttpWrapper.httpGetAccountDetails()
            val isSuccessful = details.first as Boolean
            // A failed details request, or a body that yields no JSON string, adds no login job
            // and posts no extra event.
            if (isSuccessful) {
                val detailsStr = GetAccountDetailsJob.getJsonString(details.second as Response)
                if (detailsStr != null) {
                    val root = GetAccountDetailsJob.getAsJsonObject(detailsStr, "data")
                    val email = root?.get("email")?.asString
                    // A null, empty or different fetched email takes the else branch and reports
                    // the auto-login error instead of logging in.
                    if (!email.isNullOrEmpty() && UserInfo.getInstance().email == email) {
                        App.getJobManager().addJob(LoginJob(email, UserInfo.getInstance().passwd, true))
                    } else {
                        val errorResponse = ApiResponse()
                        errorResponse.status.code = CODE_AUTOLOGIN_ERROR
                        EventBus.getDefault().post(EventConfirmEmail(4, errorResponse))
                    }
                }
            }
        }
        // The confirm response is returned whether or not the auto-login step ran.
        return response
    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponse?, errorMessage: String?) {
        EventBus.getDefault().post(EventConfirmEmail(status, response))
    }

    override fun onHandleResponse(response: ApiResponse) {

    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint? {
        return null
    }

    class EventConfirmEmail(val status: Int, val response: ApiResponse?)

    companion object {
        const val CODE_AUTOLOGIN_ERROR = 400003
    }
}
