/*
 * Fetches the account subscription and the product list in parallel, stores the SKU of the
 * membership's product on the shared user-info singleton, and saves the subscriptions to the
 * database. onExecuteRequest produces the response through doWork and asyncGetUserInfo, all under
 * one 30-second limit. onHandleResponse saves the products together with the membership, or raises
 * a 403 error. onJobStatusUpdate announces the membership as a sticky EventBus event.
 */
package apinew.jobs

import apinew.HttpException403
import apinew.model.AccountSubscriptionInfo
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiResponseAccountSubscription
import com.DradeNor.database.Db
import com.birbit.android.jobqueue.Params
import java.io.IOException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.greenrobot.eventbus.EventBus
import utils.UserInfo

/**
 * The job has priority 5 and needs network. It is grouped under its tag, so the queue runs these
 * jobs one at a time.
 */
class AccountSubscriptionJob :
    AbstractCommunicationRRJob<ApiResponseAccountSubscription>(
        TAG,
        Params(5).requireNetwork().groupBy(TAG).addTags(TAG)
    ) {

    @Throws(Exception::class)
    override fun onExecuteRequest(): ApiResponseAccountSubscription {
        return doWork()

    }

    @Throws(HttpException403::class)
    override fun onHandleResponse(response: ApiResponseAccountSubscription) {
        val status = response.status
        if (status.isSuccess) {
            // The membership is appended to the product list in place, so the database is
            // rewritten with both in one call.
            val productList = response.accountSubscription!!.productsList
            productList.add(response.accountSubscription!!.membership)
            Db.getSubcriptionsSQL().resaveSubscriptionsToDB(productList)
        } else {
            // Only a 403 status raises an error; any other failure saves nothing and returns
            // silently.
            if (response.status.code == 403) {
                throw HttpException403()
            }
        }

    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponseAccountSubscription?, errorMessage: String?) {
        if (null != response) {
            val status = response.status
            if (status.isSuccess) {
                // The event goes out only on success with a subscription present. Because it is
                // sticky, subscribers that register later still receive the latest membership.
                if (null != response.accountSubscription) {
                    EventBus.getDefault().postSticky(SubscriptionsEvent(response.accountSubscription!!.membership!!,
                        response.serverDateTime))
                }
            }
        }




    }

    /**
     * runBlocking holds the job's thread until both requests finish or the timeout fires.
     */
    private fun doWork(): ApiResponseAccountSubscription = runBlocking {

        var accountSubscriptionJobEvent: ApiResponseAccountSubscription

            try {

                val accountSubscriptionResponse = withTimeout(30000L) {
                    asyncGetUserInfo()
                }

                accountSubscriptionJobEvent = accountSubscriptionResponse

            } catch (e: TimeoutCancellationException) {
                // A timeout is reported as an IOException; any other exception passes through
                // unchanged.
                throw IOException("Network error")
            }

        accountSubscriptionJobEvent
    }

    suspend fun asyncGetUserInfo(): ApiResponseAccountSubscription {
        return coroutineScope {
            // Both requests run at the same time, and if either fails, coroutineScope cancels the
            // other.
            val taskGetAccSubscriptions = async { HttpWrapper.httpGetAccSubscriptions() }
            val taskProductList = async { HttpWrapper.getProductList() }

            val responseAccountSubscwription = taskGetAccSubscriptions.await()
            val responseProductList = taskProductList.await()
            // Store the SKU of the product matching the membership as the user's package id
            val packageId = responseAccountSubscwription!!.accountSubscription!!.membership!!.productId.toInt()
            // single throws unless exactly one product matches. For example, membership productId
            // 7 with one product of id 7 yields that product's SKU.
            val p = responseProductList!!.productListData.single { it -> it.productId == packageId }
            UserInfo.getInstance().packageId = p.sku
            responseAccountSubscwription
        }
    }


    class SubscriptionsEvent(val userMembership: AccountSubscriptionInfo, val serverDateTime: Long)

    companion object {
        /**
         * The simple class name serves as the job's tag and group.
         */
        @JvmField
        val TAG: String = AccountSubscriptionJob::class.java.simpleName
    }
}
