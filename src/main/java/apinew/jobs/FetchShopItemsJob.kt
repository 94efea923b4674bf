/*
 * Refreshes the shop catalogue, the account subscriptions and each subscribed product's content,
 * and flags products whose downloaded charts are out of date. httpfetchShopItems runs the stages
 * in a fixed order: connectivity check, shop items, subscriptions, product ids, product content.
 * Each stage returns true to stop the chain after it has posted a ResultEvent (no internet,
 * cancelled or error). Progress therefore reaches listeners only through ResultEvent on the
 * EventBus, and onExecuteRequest returns null. Subscriptions must be saved before the id list is
 * built, because that list is read back from the database.
 */
package apinew.jobs

import lorrevio.App

import android.text.TextUtils

import apinew.model.ProductContentData
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiResponseProductContentList

import com.DradeNor.database.Db
import com.DradeNor.database.model.Chart
import com.birbit.android.jobqueue.Params

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import utils.CommonUrls
import utils.ConnectionDetector
import utils.LogUtils
import utils.Utils

/**
 * Priority 10, in its own group so only one fetch runs at a time.
 */
class FetchShopItemsJob : AbstractCommunicationRRJob<ApiResponseProductContentList>(TAG, Params(10).requireNetwork().groupBy(TAG).addTags(TAG)) {
    companion object {
        @JvmField
        val TAG = FetchShopItemsJob::class.java.simpleName
    }

    override fun onHandleResponse(response: ApiResponseProductContentList?) {
        // Nothing to handle: results are stored while the job executes.
    }

    override fun onExecuteRequest(): ApiResponseProductContentList? {
        httpfetchShopItems()
        return null
    }

    private fun httpfetchShopItems() {

        // Each helper returns true when it has already posted its terminal event, so the caller
        // just returns. The product-id step signals this with null instead.
        if (preparation()) return

        if (refreshShopItems()) return

        if (refreshSubscriptions()) return

        val productIds = prepareProductIdsList() ?: return

        if (refreshProductsContent(productIds)) return

        // Success is posted only after every stage has passed without a stop.
        EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_SUCCESS))
    }



    private fun preparation(): Boolean {
        // Connectivity is checked before STATUS_ON_STARTED is posted. An offline device therefore
        // sends only STATUS_NO_INTERNET.
        if (!ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGE("Job", "${TAG} no internet connection!")
            EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_NO_INTERNET))
            return true
        }

        EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_STARTED))

        // Cancellation is checked after each network call and after each database write. A
        // cancelled job stops at the next such point and posts STATUS_ON_CANCELED once.
        if (isCancelled) {
            LogUtils.LOGE("Job", "${TAG}canceled")
            EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
            return true
        }
        return false
    }

    private fun refreshShopItems(): Boolean {
        val response = HttpWrapper.getProductList()

        if (response!!.getStatus().isSuccess) {

            //if this job has been canceled do not handle results.
            if (isCancelled) {
                LogUtils.LOGE("Job", "${TAG}canceled")
                EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
                return true
            }

            // The table is cleared before saving, so items missing from the new response do not
            // remain in storage.
            Db.getShopItemsSQL().clear()
            Db.getShopItemsSQL().resaveShopItemsToDB(response.productListData.filter { it.getSKU() == "99016" })
            Db.getShopItemsSQL().resaveShopItemsToDB(response.productListData)
            if (isCancelled) {
                LogUtils.LOGE("Job", "${TAG}canceled")
                EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
                return true
            }

        } else {
            LogUtils.LOGE("Job", "${TAG}error: ${response.getStatus().getMessage()}")
            EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_ERROR, response.getStatus().getMessage()))
            return true
        }
        return false
    }

    private fun prepareProductIdsList(): IntArray? {
        // get current subscriptions
        val chartsSubscriptions = Db.getSubcriptionsSQL().getChartsSubscriptions()
        // Product ids are parsed from their stored strings with Integer.valueOf. An empty
        // subscription list yields an empty array, which is still sent to the content request.
        val productIds = IntArray(chartsSubscriptions.size)
        for (i in 0..chartsSubscriptions.size - 1) {
            productIds[i] = Integer.valueOf(chartsSubscriptions[i].productId)
        }

        if (isCancelled) {
            LogUtils.LOGE("Job", "${TAG}canceled")
            EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
            return null
        }
        return productIds
    }

    private fun refreshProductsContent(productIds: IntArray): Boolean {
        // load products content
        val data = HttpWrapper.getProductContent(productIds)

        if (data!!.getStatus().isSuccess) {

            if (isCancelled) {
                LogUtils.LOGE("Job", "${TAG}canceled")
                EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
                return true
            }
            // A changed total size marks the product as updated straight away. Only when the size
            // is unchanged are the individual charts compared.
            for (i in data.getProductListData()) {
                val success = updateProductSize(i)
                if (success) {
                    Db.getSubcriptionsSQL().updateHasUpdate(i.getProductId(), true)
                } else {
                    updateProductHasUpdate(i)
                }
            }

        } else {
            LogUtils.LOGE("Job", "${TAG}error: ${data.getStatus().getMessage()}")
            EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_ERROR, data.getStatus().getMessage()))
            return true
        }
        return false
    }

    /**
     * The new size is the sum of all content sizes, and it is always written back. The result is
     * true only if it differs from the stored value. For example, stored 100 and contents 60 + 70
     * = 130 give true. Stored 130 with the same contents gives false.
     */
    private fun updateProductSize(productContentData: ProductContentData): Boolean {
        var newSize: Long = 0
        for (content in productContentData.getContents()) {
            newSize += content.size
        }

        val size = Db.getSubcriptionsSQL().getProductSize(productContentData.getProductId())
        Db.getSubcriptionsSQL().updateFileSize(productContentData.getProductId(), newSize)
        return if (size == newSize) false else true
    }

    private fun updateProductHasUpdate(productContentData: ProductContentData) {
        // Products that are not downloaded are left untouched, so their has-update flag keeps its
        // previous value.
        if (com.DradeNor.Utils.isProductDownloaded(productContentData.getProductId())) {
            val charts = Db.getChartsSQL().getChartsByProductId(productContentData.getProductId())
            // A different chart count is treated as an update without comparing each chart.
            if (charts.size != productContentData.getContents().size) {
                Db.getSubcriptionsSQL().updateHasUpdate(productContentData.getProductId(), true)
            } else {
                updateProductContentHasUpdate(productContentData, charts)
            }
        }
    }

    /**
     * Each content is matched to the chart with the same contentId. An older chart version, or a
     * local file length different from the server size, flags an update. A missing file counts as
     * length 0, so it differs from any non-zero size. The labelled break stops at the first
     * difference. If nothing differs, the flag is written as false, which clears an earlier true.
     */
    private fun updateProductContentHasUpdate(productContentData: ProductContentData, charts: ArrayList<Chart>) {
        var hasUpdate = false
        val iter = productContentData.getContents().iterator()
        contents@ for (content in iter) {
            val iterator = charts.iterator()
            for (chart in iterator) {
                if (TextUtils.equals(chart.contentId, content.getContentId())) {
                    var chartSize: Long = 0
                    val file = File(Utils.getStorage() + CommonUrls.localPathMaps + chart.fileName)
                    if (file.exists()) {
                        chartSize = file.length()
                    }

                    /* has update if chart version is less then in product content or
                * chart size is not equal to product size received from server */
                    if (chart.version < content.version || content.size != chartSize) {
                        hasUpdate = true
                        break@contents
                    }
                }
            }
        }
        Db.getSubcriptionsSQL().updateHasUpdate(productContentData.getProductId(), hasUpdate)
    }

    private fun refreshSubscriptions(): Boolean {
        val response = HttpWrapper.httpGetAccSubscriptions()

        if (response!!.getStatus().isSuccess) {
            if (isCancelled) {
                LogUtils.LOGE("Job", "${TAG}canceled")
                EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
                return true
            }
            // The membership is appended to the product list so both are stored together in one
            // resave.
            val list = response.accountSubscription!!.productsList
            list.add(response.accountSubscription!!.getMembership())
            Db.getSubcriptionsSQL().resaveSubscriptionsToDB(list)
            if (isCancelled) {
                LogUtils.LOGE("Job", "${TAG}canceled")
                EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_CANCELED))
                return true
            }

        } else {
            LogUtils.LOGE("Job", "${TAG}error: ${response.getStatus().getMessage()}")
            EventBus.getDefault().post(ResultEvent(ResultEvent.STATUS_ON_ERROR, response.getStatus().getMessage()))
            return true
        }
        return false
    }

    /**
     * The status codes are the values listeners receive. message is set only for STATUS_ON_ERROR,
     * where it carries the server's status message.
     */
    class ResultEvent @JvmOverloads constructor(val status: Int, val message: String? = null) {
        companion object {
            const val STATUS_ON_STARTED = 0
            const val STATUS_ON_SUCCESS = 1
            const val STATUS_ON_CANCELED = 2
            const val STATUS_ON_ERROR = 3
            const val STATUS_NO_INTERNET = 4
        }
    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponseProductContentList?, errorMessage: String?) {
        // if job to fetch data is done, remove instances from job manager
        if (status > 0) {
            App.getJobManager().setFetchChartListJobId("")
        }
    }
}
