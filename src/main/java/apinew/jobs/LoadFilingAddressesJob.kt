/*
 * Downloads the default filing addresses for the logged-in user, stores them, and announces them.
 * onHandleResponse saves the list under the user id found by the current email when the status
 * code is 200. A 403 is raised as HttpException403. onJobStatusUpdate separately rebuilds the same
 * list from the response and posts it on the EventBus.
 */
package apinew.jobs

import apinew.HttpException403
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiResponseDefaultAddressing

import com.DradeNor.database.Db
import com.birbit.android.jobqueue.Params

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import utils.UserInfo

class LoadFilingAddressesJob : AbstractCommunicationRRJob<ApiResponseDefaultAddressing> (TAG, Params(10)
        .requireNetwork()
        .groupBy(TAG)
        .addTags(TAG)
        .singleInstanceBy(SINGLE_INSTANCE_ID)) {

    companion object {
        @JvmField
        val TAG = LoadFilingAddressesJob::class.java.simpleName
        val SINGLE_INSTANCE_ID: String = LoadFilingAddressesJob::class.java.simpleName
    }

    override fun onExecuteRequest(): ApiResponseDefaultAddressing? {
        return HttpWrapper.defaultAddresses()
    }

    override fun onHandleResponse(response: ApiResponseDefaultAddressing?) {
        if (response != null && response.getStatus()?.code == 200) {
            val addressList = ArrayList<String>()
            // A missing data, addressing or address list leaves the list empty. That empty list is
            // still saved and replaces the stored addresses.
            response.data?.addressing?.defaultAddresses?.let {
                addressList.addAll(it)
            }
            Db.getFilingAddressesSQL().updateFilingAddresses(Db.getUserSQL().getUserId(UserInfo.getInstance().email), addressList)
        } else if (response?.getStatus()?.code == 403) {
            throw HttpException403()
        }
    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponseDefaultAddressing?, errorMessage: String?) {
        // The event depends on status.success rather than on code 200, and the list is rebuilt
        // here instead of reused.
        if (response != null && response.status.success){
            val addressList = ArrayList<String>()
            response.data?.addressing?.defaultAddresses?.let {
                addressList.addAll(it)
            }
            EventBus.getDefault().post(LoadFilingAddressesEvent(addressList))
        }
    }

    class LoadFilingAddressesEvent (val addresses: List<String>)
}
