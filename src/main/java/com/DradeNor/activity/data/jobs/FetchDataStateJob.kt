/*
 * Fetches the data-update state from the server and publishes the outcome. The job queue calls
 * onExecuteRequest, which runs doWork, and each status update is posted on the default EventBus as
 * a ResultEvent. doWork resolves the data-update product id from cached shop items or the server
 * product list, then reads the optional AIRAC label and the product's data files. It pairs each
 * supported file with its stored local state and appends two sync entries. The job is never rerun
 * after a throwable, so a missing product ends it.
 */
package com.DradeNor.activity.data.jobs

import lorrevio.App
import apinew.jobs.AbstractCommunicationRRJob
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiResponseDataUpdateList
import com.DradeNor.R
import com.DradeNor.activity.data.AiracUtils
import com.DradeNor.activity.data.ZipMapItems
import com.DradeNor.activity.data.model.DataModelState
import com.DradeNor.database.Db
import com.DradeNor.downloadmanager.state.TaskState
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import org.greenrobot.eventbus.EventBus
import utils.LogUtils
import utils.UserInfo
import java.net.HttpURLConnection
import java.util.Date

/**
 * Priority 9; jobs in the TAG group run one at a time, and the tag lets them be found or cancelled
 * together.
 */
open class FetchDataStateJob(val isManual: Boolean) :
    AbstractCommunicationRRJob<ApiResponseDataUpdateList>(
        TAG,
        Params(9).groupBy(TAG).addTags(TAG)
    ) {
    /**
     * Builds a response with success false and the given message, with every other field left
     * unset.
     */
    private fun createErrorResponse(message: String): ApiResponseDataUpdateList {
        return ApiResponseDataUpdateList().apply {
            status.setSuccess(false)
            status.setMessage(message)
        }
    }

    /**
     * Each read makes a network call. The result is the formatted end date, a newline, then
     * "AIRAC" and the id; for example, id 2403 gives "<formatted end>\nAIRAC2403". A null message,
     * or an empty end or id, gives null.
     */
    private val airacHttp: String?
        get() {
            val dateResponse = HttpWrapper.httpGetAiracData()


            return if (dateResponse.status.message != null && dateResponse.status.message.end.isNotEmpty() && dateResponse.status.message.id.isNotEmpty()) {
                LogUtils.LOGD(
                    TAG,
                    dateResponse.status.message.end + ", " + dateResponse.status.message.id
                )
                AiracUtils.getFormattedDate(dateResponse.status.message.end) + "\n" + "AIRAC" + dateResponse.status.message.id
            } else {
                null
            }
        }

    override fun onExecuteRequest(): ApiResponseDataUpdateList? {
        return doWork()
    }

    override fun onJobStatusUpdate(
        status: Int,
        response: ApiResponseDataUpdateList?,
        errorMessage: String?
    ) {
        EventBus.getDefault().post(ResultEvent(status, isManual, response, errorMessage))
    }

    override fun onHandleResponse(response: ApiResponseDataUpdateList?) {
    }


    /**
     * CANCEL stops the queue from rerunning the job after any throwable, including the
     * IllegalStateException for a missing product.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int) =
        RetryConstraint.CANCEL

    /**
     * An error response is returned when the product lookup fails with an error other than a missing
     * SKU, or when the data-files call fails. No data files, or empty contents, return a response
     * with no status set.
     */
    fun doWork(): ApiResponseDataUpdateList {
        //check data update product is available.
        val dataUpdateItem =
            Db.getShopItemsSQL().getShopItems(
                UserInfo.getInstance().email,
                listOf(DATA_UPDATE_PRODUCT_SKU)
            )
        // 0 means "not found". No product with this SKU, where [0] throws, leaves it 0. Other
        // failures in the lookup below return an error response.
        var dataUpdateProductId = 0

        try {
            // When no shop item is stored locally, the id comes from the server product list;
            // otherwise it comes from the stored item.
            if(dataUpdateItem.size == 0) {
                val response = HttpWrapper.getProductList()
                dataUpdateProductId = response.productListData.filter {
                    it.sku == DATA_UPDATE_PRODUCT_SKU
                }[0].productId
            } else {
                dataUpdateProductId =
                    Db.getShopItemsSQL().getShopItems(
                        UserInfo.getInstance().email,
                        listOf(DATA_UPDATE_PRODUCT_SKU)
                    )[0].productId

            }
        } catch (e: IndexOutOfBoundsException) {
        } catch (e: Exception) {
            LogUtils.LOGD(TAG, e.message)
            return createErrorResponse(e.message ?: e.toString())
        }

        // The id is still 0 here when no product matched the SKU, and that case ends the job with
        // an exception instead of an error response.
        if(dataUpdateProductId == 0) {
            throw IllegalStateException(ERROR_PRODUCT_IS_NOT_AVAILABLE)
        }

        val callGetMap: ApiResponseDataUpdateList = ApiResponseDataUpdateList()

        var airac: String? = null
        // The AIRAC label is optional: any failure is logged, airac stays null and the data-files
        // request still runs.
        try {
            airac = airacHttp
        } catch (ex: Exception) {
            LogUtils.LOGD(TAG, ex.message)
        }
        val responseGetMap = HttpWrapper.getDataFiles(dataUpdateProductId)
        if (!responseGetMap.status.success) {
            return createErrorResponse(responseGetMap.status.message)
        }
        // Only the first data-file entry is read, and of its contents only file names listed in
        // ZIP_SUPPORTED_FILES are kept.
        if (responseGetMap.dataFiles != null && responseGetMap.dataFiles!!.size > 0) {
            val listDataModels = responseGetMap.dataFiles!![0].contents
            val listLength = listDataModels.size
            if (listLength > 0) {
                val list = ArrayList<DataModelState>()
                for (subDataModel in listDataModels) {
                    //filtering the models which are not supported in the app.
                    if (ZipMapItems.ZIP_SUPPORTED_FILES.containsKey(subDataModel.fileName)) {
                        val copyDataModel = DataModelState(
                            subDataModel.contentId, subDataModel.displayName,
                            subDataModel.fileName, subDataModel.size.toString(),
                            subDataModel.effectiveTo, subDataModel.version.toString()
                        )
                        // Each server item is paired with the database row of the same file name,
                        // which holds its download state.
                        val localDataModel = getLocalModel(copyDataModel.fileName)
                        if (localDataModel == null) {
                            LogUtils.LOGD(
                                TAG,
                                "dataModelLocal is null for:: " + copyDataModel.getName()
                            )
                            // With no local row, an all-null model holding TaskState(0L) is
                            // attached instead, so every listed item has a paired model with a
                            // state holder.
                            val dataModelLocal = DataModelState(null, null, null, null, null, null)
                            dataModelLocal.setStateHolder(TaskState(0L))
                            copyDataModel.setSecondDataModel(dataModelLocal)
                        } else {
                            copyDataModel.setSecondDataModel(localDataModel)
                        }
                        LogUtils.LOGD(TAG, "map data got: $copyDataModel")
                        list.add(copyDataModel)
                    }
                }
                // This is the last saved server date, or the current time, in epoch seconds; for
                // example, 1,700,000,000,123 ms becomes 1700000000. It serves as both
                // effective-from and effective-to for the two sync entries.
                val apiDate =
                    (if (App.getLastSavedServerDate() != null) App.getLastSavedServerDate() else Date())!!.time / 1000
                val effectiveFrom = apiDate
                val effectiveTo = apiDate
                list.add(
                    DataModelState(
                        null,
                        "User Waypoints",
                        "User waypoints",
                        "",
                        effectiveFrom.toString(),
                        effectiveTo.toString(),
                        DataModelState.TYPE_SYNC_WAYPOINTS
                    )
                )
                list.add(
                    DataModelState(
                        null,
                        "SIDs and STARs",
                        "",
                        "",
                        effectiveFrom.toString(),
                        effectiveTo.toString(),
                        DataModelState.TYPE_SYNC_SID_STAR
                    )
                )
                // The list, the AIRAC label and the success status are filled only on this path.
                callGetMap.productListData = list
                callGetMap.airacVersion = airac
                callGetMap.status.setCode(HttpURLConnection.HTTP_OK)
                callGetMap.status.setSuccess(true)
            }
        }
        return callGetMap
    }

    /**
     * Open so that a subclass can supply the local state in place of the database lookup.
     */
    open fun getLocalModel(name: String): DataModelState? {
        return Db.getBaseDataSQL().getDataWithDownloadState(name)
    }

    /**
     * Posted for each status update; isManual is the value the job was built with.
     */
    class ResultEvent(
        val status: Int,
        val isManual: Boolean,
        val response: ApiResponseDataUpdateList?,
        val errorMessage: String?
    )

    companion object {

        /**
         * Used both to query cached shop items and to filter the server product list.
         */
        const val DATA_UPDATE_PRODUCT_SKU = "99016"


        @JvmField
        val TAG: String = FetchDataStateJob::class.java.simpleName

        /**
         * Resolved once, when the companion is first initialized, from the app context's string
         * resources.
         */
        @JvmField
        val ERROR_PRODUCT_IS_NOT_AVAILABLE: String = App.getAppContext().getString(R.string.msg_error_data_update_not_available)
    }
}
