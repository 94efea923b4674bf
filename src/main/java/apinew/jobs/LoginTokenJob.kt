/*
 * Exchanges a stored token for a new access and refresh token pair, either as a queued network job
 * or through the static httpTokenSync. onExecuteRequest hands the token to httpTokenSync, which
 * saves both new tokens before it returns the response. An empty token posts LoginTokenEvent(403)
 * and returns null. onJobStatusUpdate then clears the interceptor's login-in-progress flag and
 * reports a missing or failed result with the same 403 event.
 */
package apinew.jobs

import lorrevio.App

import android.text.TextUtils

import apinew.HttpInterceptorHolder
import apinew.events.LoginTokenEvent
import apinew.rest.model.ApiAuthTokenRequest
import apinew.rest.model.ApiResponseAuth

import com.birbit.android.jobqueue.Params

import org.greenrobot.eventbus.EventBus
import utils.LogUtils
import utils.UserInfo

/**
 * Params(10) gives the job priority 10, requires network and puts it in its own group, so token
 * jobs run one after another.
 */
class LoginTokenJob(@JvmField val token: String) :
    AbstractCommunicationRRJob<ApiResponseAuth>(
        TAG,
        Params(10).requireNetwork().groupBy(TAG).addTags(
            TAG
        )
    ) {

    override fun onExecuteRequest(): ApiResponseAuth? {
        return httpTokenSync(token)
    }

    override fun onHandleResponse(response: ApiResponseAuth) {}

    override fun onJobStatusUpdate(
        status: Int,
        response: ApiResponseAuth?,
        errorMessage: String?
    ) {
        LogUtils.LOGD(TAG, "refresh token is not empty")
        // Cleared on every status update, success or failure, so the interceptor no longer treats
        // a login as pending.
        HttpInterceptorHolder.getInstance().isLoginInProgress = false
        if (status > 0) {
            // A null response, a 403 code and any other unsuccessful status all post the same
            // LoginTokenEvent(403); a 500 reply with isSuccess false also ends up here.
            if (response == null || response.status.code == 403 || !response.status.isSuccess) {
                EventBus.getDefault().post(LoginTokenEvent(403))
            }
        }
    }

    companion object {

        @JvmField
        val TAG: String = LoginTokenJob::class.java.simpleName

        private fun saveToken(accessToken: String?, refreshToken: String?) {
            // Both tokens go to the REST client for later requests and to UserInfo for the stored
            // user, so the two stay the same.
            App.getRestClient().accessToken = accessToken
            App.getRestClient().refreshToken = refreshToken
            UserInfo.getInstance().accessToken = accessToken
            UserInfo.getInstance().refreshToken = refreshToken
        }

        @JvmStatic
        fun httpTokenSync(token: String): ApiResponseAuth? {
            return if (TextUtils.isEmpty(token)) {
                LogUtils.LOGD(TAG, "refresh token is empty")
                EventBus.getDefault().post(LoginTokenEvent(403))
                null
            } else {
                val request = ApiAuthTokenRequest(token, "YOUR_APP_KEY")
                val data = App.getRestClient().apiServiceGeneral.loginSyncToken(request)
                saveToken(data.loginData!!.accessToken, data.loginData!!.refreshToken)
                // The code is set to 200 only after the tokens are saved, so callers that check
                // status.code see success.
                data.status.code = 200
                LogUtils.LOGD(TAG, "response succ: $data")
                data
            }
        }
    }
}
