/*
 * Logs a user in and loads their account profile as a queued background job. The job queue calls
 * onExecuteRequest, which runs doLogin: httpLoginSync authenticates and stores the tokens on the
 * rest client and UserInfo. On success, asyncGetUserInfo fetches account details, subscription and
 * product list at the same time and fills UserInfo, and optional preloads of shop items and
 * aircraft may follow. onHandleResponse then saves the user to the database and may start the
 * chart list fetch and a crew list preload. Login errors are posted as RetrofitErrorEvent, and job
 * results as ResultEvent, both on the default EventBus.
 */
package apinew.jobs

import lorrevio.App

import android.accounts.NetworkErrorException

import androidx.annotation.WorkerThread

import apinew.events.RetrofitErrorEvent
import apinew.model.AccDetailsToUserData
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiAuthRequest
import apinew.rest.model.ApiResponseAuth
import apinew.rest.model.ApiResponseGetAccDetailsResponse

import com.DradeNor.activity.chart.ChartListManagerImpl
import com.DradeNor.database.Db
import com.birbit.android.jobqueue.Params

import java.io.IOException

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

import retrofit.RetrofitError

import org.greenrobot.eventbus.EventBus
import utils.LogUtils
import utils.UserInfo

/**
 * Params(10).groupBy("LoginGroup") gives the job priority 10 and runs it one at a time with other
 * jobs in the same group. executeFetchShopItemsJob is false by default and gates the shop item and
 * aircraft preloads in doLogin.
 */
class LoginJob constructor(
    private val userName: String,
    private val password: String,
    private val executeFetchShopItemsJob: Boolean = false
) : AbstractCommunicationRRJob<ApiResponseGetAccDetailsResponse>(TAG, Params(10).groupBy("LoginGroup")) {


    companion object {
        const val TAG = "LoginJob"
        const val appKey = "YOUR_APP_KEY"

        /**
         * Writes both tokens to the shared rest client and to the UserInfo singleton, so later
         * requests and stored user state use the same pair.
         */
        private fun saveTokens(
            accessToken: String?,
            refreshToken: String?,
            userInfo: UserInfo
        ) {
            App.getRestClient().accessToken = accessToken
            App.getRestClient().refreshToken = refreshToken
            userInfo.accessToken = accessToken
            userInfo.refreshToken = refreshToken
        }

        /**
         * Starts from an empty ApiResponseAuth, so a call that throws still returns an object
         * whose status the caller can read. A result counts as successful only if the server
         * reports success and an access token is present.
         */
        fun httpLoginSync(userName: String, password: String, appKey: String): ApiResponseAuth {
            var authServiceResponse = ApiResponseAuth()
            try {
                authServiceResponse = App.getRestClient().apiServiceGeneral.loginSyncR(ApiAuthRequest(userName, password, appKey))
                if (authServiceResponse.status.isSuccess) {
                    val accessToken = authServiceResponse.loginData?.accessToken
                    // A successful status without an access token is turned into a failure, and a
                    // RetrofitErrorEvent is posted, so listeners react the same way they do to a
                    // network error.
                    if (accessToken.isNullOrEmpty()) {
                        authServiceResponse.getStatus().setSuccess(false)
                        val retrofitError = RetrofitError.unexpectedError("", NetworkErrorException("Token Error"))
                        EventBus.getDefault().post(RetrofitErrorEvent(retrofitError))
                        return authServiceResponse
                    } else {
                        authServiceResponse.getStatus().setCode(200)
                    }
                    val userInfo = UserInfo.getInstance()
                    // Tokens are stored only when a refresh token is present. A response with an
                    // access token but no refresh token is still returned as a success, but it
                    // stores nothing.
                    if (authServiceResponse.loginData != null && authServiceResponse.loginData?.refreshToken.isNullOrEmpty().not()) {
                        saveTokens(
                            accessToken,
                            authServiceResponse.loginData?.refreshToken,
                            userInfo
                        )
                    }
                    LogUtils.LOGD(TAG, "response success: $authServiceResponse")
                }
            } catch (retrofitError: RetrofitError) {
                LogUtils.LOGD(TAG, "response failed: $retrofitError")
                authServiceResponse.getStatus().setSuccess(false)
                if (retrofitError.response != null) {
                    authServiceResponse.getStatus().setMessage(retrofitError.response.reason)
                }
                if (retrofitError.response != null) {
                    authServiceResponse.getStatus().setCode(retrofitError.response.status)
                }
                EventBus.getDefault().post(RetrofitErrorEvent(retrofitError))
            }
            return authServiceResponse
        }
    }

    /**
     * The three requests run at the same time inside coroutineScope. If one throws, the others are
     * cancelled and the exception reaches doLogin. single throws unless exactly one product
     * matches the subscription's productId. expires is read as seconds and multiplied by 1000 for
     * Date, so "60" becomes 60000 ms after the epoch.
     */
    suspend fun asyncGetUserInfo() = coroutineScope {
        val deferredGetDetailsFull = async { HttpWrapper.httpGetAccountDetailsFull() }
        val deferredGetAccountSubscriptions = async { HttpWrapper.httpGetAccSubscriptions() }
        val deferredGetProductList = async { HttpWrapper.getProductList() }
        val accountDetailsResponse = deferredGetDetailsFull.await()
        val subsUserListResponse = deferredGetAccountSubscriptions.await()
        val producList = deferredGetProductList.await()
        val id = subsUserListResponse.accountSubscription.membership.productId.toInt()
        val productData = producList.productListData.single { it.productId == id }
        UserInfo.getInstance().init(
            userName,
            password,
            UserInfo.SIMPLE_DATE_FORMAT.format(java.util.Date(subsUserListResponse.accountSubscription.membership.expires.toLong() * 1000)),
            accountDetailsResponse.data.first_name,
            accountDetailsResponse.data.last_name,
            productData.name,
            productData.sku
        )
        accountDetailsResponse
    }

    fun asyncLogin() = httpLoginSync(userName, password, appKey)


    /**
     * runBlocking blocks the calling thread until every request is done, so the method must not
     * run on the main thread.
     */
    @WorkerThread
    fun doLogin(): ApiResponseGetAccDetailsResponse = runBlocking {
        try {
            val asyncLogin = asyncLogin()
            var response = ApiResponseGetAccDetailsResponse()
            if (asyncLogin.status.isSuccess) {
                response = asyncGetUserInfo()

                if (executeFetchShopItemsJob) {
                    val response = Db.getShopItemsSQL().getShopItems(userName, listOf("99016"))
                    if (response.isEmpty()) {
                        LogUtils.LOGE(TAG, "No data update")
                        // An empty fetchChartListJobId means no fetch job is recorded. The new
                        // job's id is stored before the job is queued, so a later login that sees
                        // the id does not queue a second job.
                        if (App.getJobManager().fetchChartListJobId == "") {
                            val fetchShopItemsJob = FetchShopItemsJob()
                            App.getJobManager().fetchChartListJobId = fetchShopItemsJob.id
                            App.getJobManager().addJobInBackground(fetchShopItemsJob)
                        }
                    }
                }
                // The aircraft list job runs inline instead of being queued. Its errors are only
                // logged, so a failure there does not fail the login.
                if (executeFetchShopItemsJob && Db.getAircraftSQL().getAircraftList(userName).isEmpty()) {
                    val aircraftListJob = AircraftListJob(userName)
                    try {
                        aircraftListJob.onHandleResponse(aircraftListJob.onExecuteRequest())
                    } catch (exc: Exception) {
                        LogUtils.LOGE(TAG, exc.message)
                    }
                }
                response
            } else {
                // A 403 is raised as IllegalStateException with the server's message. Any other
                // failure returns an empty details response that carries the login status.
                if (asyncLogin.status.code == 403) {
                    throw IllegalStateException(asyncLogin.status.message);
                }
                response.status = asyncLogin.status
                response
            }
        } catch (exc: NullPointerException) {
            throw IOException("Network error")
        }
    }

    override fun onExecuteRequest(): ApiResponseGetAccDetailsResponse {
        return doLogin()
    }

    override fun onHandleResponse(response: ApiResponseGetAccDetailsResponse?) {
        // The user is saved only when the response has account data. The chart list fetch starts
        // only when the queried shop items list comes back empty.
        if (response != null && response.data != null) {
            Db.getUserSQL().loginUser(AccDetailsToUserData.copy(response.data))

            if (response.status.isSuccess) {
                val response = Db.getShopItemsSQL()
                        .getShopItemsChartsWithState(
                                false,
                                true,
                                true,
                                null
                        ).second
                if (response.size == 0) {
                    LogUtils.LOGD(TAG, "start the fetching of the chart list for fresh install")
                    ChartListManagerImpl.getInstance(App.getAppContext()).fetchChartList()
                }
            }
            //Préloader crew data
            if (response.status.isSuccess && Db.getCrewSQL().getCrewList(userName).isEmpty()) {
                val crewListJob = CrewListJob(userName)
                try {
                    val response = crewListJob.onExecuteRequest()
                    if (response.status != null && response.status.code == 200) {
                        crewListJob.onHandleResponse(response)
                        crewListJob.onJobStatusUpdate(ResultStatus.STATUS_ON_FINISHED, response, null)
                    }
                } catch (exc: Exception) {
                    LogUtils.LOGE(TAG, exc.message)
                }
            }
        }
    }

    /**
     * Forwards every status change to EventBus subscribers as a ResultEvent.
     */
    override fun onJobStatusUpdate(@ResultStatus.JobStatus status: Int, response: ApiResponseGetAccDetailsResponse?, errorMessage: String?) {
        EventBus.getDefault().post(ResultEvent(status, response, errorMessage))
    }

    class ResultEvent(
        val status: Int,
        val response: ApiResponseGetAccDetailsResponse?,
        val errorMessage: String?)
}
