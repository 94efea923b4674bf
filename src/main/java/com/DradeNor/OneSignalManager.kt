/*
 * Connects OneSignal push notifications to the app's account and flight-plan data. initialize()
 * finishes the OneSignal builder setup, installs this object as the received-notification handler
 * and registers it on the default EventBus, so it has to run before any of the onEvent methods can
 * receive events. Login, account-detail and phone-confirmation results all end in
 * checkSubscription, which either replaces the "mid" tag with a salted MD5 hash of the phone
 * number or deletes that tag. A received notification is acknowledged with a JSON POST to a
 * webhook and then queues reloads of four plan lists. All of this work runs in coroutines on
 * Dispatchers.IO under one shared Job.
 */
package com.DradeNor

import lorrevio.App
import apinew.jobs.GetConfirmedPhoneInfoJob
import apinew.jobs.LoginJob
import apinew.jobs.UpdateAccountDetailsJob
import apinew.jobs.plans.AbstractPlansJob
import com.DradeNor.activity.plans.FlightPlansUtils
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.json.JSONObject
import com.onesignal.OSNotification
import com.onesignal.OneSignal
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import utils.CommonUrls
import utils.LogUtils
import utils.UserInfo

class OneSignalManager(val oneSignalBuilder: OneSignal.Builder) : OneSignal.NotificationReceivedHandler, CoroutineScope {

    /**
     * Parent of every coroutine launched here; nothing in this class cancels it, so launched work
     * is not tied to any lifecycle.
     */
    private val job = Job()

    /**
     * Because the context is IO plus job, every launch in the handlers runs its blocking network
     * and tag calls off the caller's thread.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO.plus(job)

    // tag key under which the hashed phone number is sent
    private val TAG_SEND = "mid"

    /**
     * A null or empty phone leaves the current tag untouched; otherwise a confirmed phone such as
     * "555" leads to updateSubscription("555"), and an unconfirmed one removes the tag.
     */
    private fun checkSubscription(isConfirmed: Boolean, phoneNumber: String?) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            LogUtils.LOGE(OneSignalConstants.TAG, "Cant check subscription, empty phone number")
            return
        }
        if (isConfirmed) {
            updateSubscription(phoneNumber)
        } else {
            unsubscribe()
        }
    }

    /**
     * A NullPointerException from OneSignal.deleteTag is logged instead of thrown, so both
     * unsubscribe and updateSubscription survive it.
     */
    private fun deleteTag() {
        try {
            OneSignal.deleteTag(TAG_SEND)
        } catch (e: NullPointerException) {
            LogUtils.LOGE(OneSignalConstants.TAG, "NP exception, cant delete TAG")
        }
    }

    /**
     * Only the hash from Utils.constructPhoneNumber is sent as the tag value, never the raw
     * number.
     */
    private fun sendTag(phone: String) {
        val length = phone.length
        if (length > 0) {
            OneSignal.sendTag(TAG_SEND, Utils.constructPhoneNumber(phone))
        }
    }

    private fun setNotificationReceivedHandler(handler: OneSignal.NotificationReceivedHandler) {
        oneSignalBuilder.setNotificationReceivedHandler(handler)
    }

    /**
     * The old tag is deleted before the new hash is sent; callers reach this only through
     * checkSubscription with a non-empty phone, so sendTag always sends.
     */
    private fun updateSubscription(phone: String) {
        deleteTag()
        sendTag(phone)
    }

    fun initialize() {
        with(oneSignalBuilder) {
            inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            unsubscribeWhenNotificationsAreDisabled(true)
            // init() is called after the display and unsubscribe options, so it starts with those
            // options already set.
            init()
        }

        setNotificationReceivedHandler(this)

        // This makes the @Subscribe methods live; EventBus rejects a second registration of the
        // same object, so initialize should be called once.
        EventBus.getDefault().register(this)
    }

    /**
     * Runs in an IO coroutine: the ACK is sent first, then ACTIVE plans are requested with count 0
     * and DRAFTS, HISTORIC and TEMPLATES with the recent plan count.
     */
    override fun notificationReceived(notification: OSNotification) {

        launch {
            val notificationID = notification.payload.notificationID
            // ACK
            Network.sendOKToServer(notificationID)

            val recentFlightPlanCount = FlightPlansUtils.getRecentFlightPlanCount()
            App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.ACTIVE, 0)
            App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.DRAFTS, recentFlightPlanCount)
            App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.HISTORIC, recentFlightPlanCount)
            App.getFlightsJobManager().addGetPlanJob(AbstractPlansJob.Type.TEMPLATES, recentFlightPlanCount)
        }

    }

    class Network {
        companion object {

            private const val PARAM_SEND = "id"

            /**
             * Posts {"id": notificationID} to the webhook, for example {"id":"abc"}, and reads the
             * reply but ignores it; IOExceptions are logged, not rethrown.
             */
            @JvmStatic
            fun sendOKToServer(notificationID: String) {
                var urlConnection: HttpURLConnection? = null
                var wr: DataOutputStream? = null
                try {
                    urlConnection = setupUrlConnection()

                    val jsonParam = JSONObject()
                    jsonParam.put(PARAM_SEND, notificationID)

                    wr = writeOutputStream(urlConnection, jsonParam)

                    readInputStreamToString(urlConnection)
                    wr.close()
                    urlConnection.disconnect()
                } catch (ioException: IOException) {
                    LogUtils.LOGE(OneSignalConstants.TAG, ioException.message)
                } finally {
                    // The finally block runs even after the normal-path close and disconnect, so
                    // the stream and connection are released on failure as well.
                    if (wr != null) wr.flush()
                    if (wr != null) wr.close()
                    urlConnection?.disconnect()
                }
            }

            @Throws(IOException::class)
            private fun writeOutputStream(
                urlConnection: HttpURLConnection,
                jsonParam: JSONObject
            ): DataOutputStream {
                var wr: DataOutputStream
                // writeBytes keeps only the low eight bits of each char, so the body matches the
                // JSON text exactly only for ASCII content.
                wr = DataOutputStream(urlConnection.outputStream)
                wr.writeBytes(jsonParam.toString())
                wr.flush()
                return wr
            }

            @Throws(IOException::class)
            private fun setupUrlConnection(): HttpURLConnection {
                // doOutput must be true for outputStream to accept the POST body, and connect()
                // opens the connection here, before writeOutputStream writes to it.
                val url = URL(CommonUrls.HTTP_URL_WEBHOOK)
                val urlConnection = (url.openConnection()) as HttpURLConnection
                with(urlConnection) {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json;charset=UTF-8")
                    setRequestProperty("Accept", "application/json")
                    doOutput = true
                    doInput = true
                }

                urlConnection.connect()
                return urlConnection
            }

            /**
             * Lines are joined with no separators, so a reply of "a\nb" becomes "ab"; any
             * exception while reading gives null.
             */
            private fun readInputStreamToString(urlConnection: HttpURLConnection): String? {
                var result: String? = null
                var inputStream: BufferedInputStream? = null
                try {
                    inputStream = BufferedInputStream(urlConnection.getInputStream())
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    val stringBuilder = StringBuilder()
                    var line: String?
                    do {
                        line = bufferedReader.readLine()
                        line?.let { stringBuilder.append(line) }
                    } while (line != null)
                    result = stringBuilder.toString()
                } catch (e: Exception) {
                    LogUtils.LOGI(OneSignalConstants.TAG, "Error reading InputStream")
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close()
                        } catch (e: java.io.IOException) {
                            LogUtils.LOGI(OneSignalConstants.TAG, "Error closing InputStream")
                        }

                    }
                }
                return result
            }
        }
    }

    class Utils {
        companion object {

            private const val messageDigestAlgorithm = "MD5"
            private const val salt = "SALT_PLACEHOLDER"

            /**
             * Hashes salt plus number with MD5; BigInteger with signum 1 keeps the value
             * non-negative, and toString(16) drops leading zeros, so a digest starting with byte
             * 0x0f yields a string beginning with "f" and shorter than 32 characters.
             */
            @JvmStatic
            fun constructPhoneNumber(mobilePhoneNumber: String): String {
                val message = salt + mobilePhoneNumber
                val digest = MessageDigest.getInstance(messageDigestAlgorithm)
                digest.update(message.toByteArray(Charsets.UTF_8), 0, message.length)
                return BigInteger(1, digest.digest()).toString(16)
            }
        }
    }

    /**
     * Acts only on a non-null response with status 2. Tags change only when the stored number is
     * non-empty and differs from the login number. For example, stored "111" and login "222" with
     * mobile_phone_confirmed "1" stores "222" and replaces the tag. The stored number is
     * overwritten before the null check on the new number.
     */
    @Subscribe
    fun onEvent(loginJobResult: LoginJob.ResultEvent) {
        if (loginJobResult.response != null &&
            loginJobResult.status == 2
        ) {
            // launch check
            launch {
                // subscribe/unsubscribe after login
                val number = loginJobResult.response.data.mobile_phone
                val userInfo = UserInfo.getInstance()
                if (userInfo.mobilePhoneNumber.isEmpty() || userInfo.mobilePhoneNumber == number) {
                    // do nothing
                } else {
                    // update tags
                    userInfo.mobilePhoneNumber = number
                    number?.let {
                        val phoneConfirmed = "1" == loginJobResult.response.data.mobile_phone_confirmed
                        checkSubscription(phoneConfirmed, number)
                    }
                }
            }
        }
    }

    /**
     * Public entry that only removes the phone tag; OneSignal's own subscription is not changed
     * here.
     */
    fun unsubscribe() = deleteTag()

    @Subscribe
    fun onEvent(accDetailsJobResult: UpdateAccountDetailsJob.UpdateAccountDetailsEvent) {
        // A null response exits before launching; the status, success and userData checks are made
        // inside the coroutine.
        if (accDetailsJobResult.response == null) return
        launch {
            if (accDetailsJobResult.status == 2
                && accDetailsJobResult.response != null && accDetailsJobResult.response.status.isSuccess
                && accDetailsJobResult.response.userData != null
            ) {
                // Update tags
                checkSubscription(
                    accDetailsJobResult.response.userData.isPhoneConfirmed,
                    accDetailsJobResult.response.userData.phone
                )
            }
        }
    }

    @Subscribe
    fun onEvent(confirmedJobResult: GetConfirmedPhoneInfoJob.GetConfirmedPhoneInfoEvent) {
        if (confirmedJobResult.response != null && confirmedJobResult.response.status.isSuccess
            && confirmedJobResult.response.userData != null
        ) {
            // An empty or null phone is filtered out before launching, so checkSubscription is not
            // reached at all in that case.
            if (confirmedJobResult.response.userData.phone?.isNotEmpty() == true) {
                // update oneSignal tags
                launch {
                    val isConfirmed = confirmedJobResult.response.userData.isPhoneConfirmed
                    checkSubscription(isConfirmed, confirmedJobResult.response.userData.phone)
                }
            }
        }
    }

    object OneSignalConstants {

        /**
         * Resolves to "OneSignalManager" and is the log tag for every message in this class.
         */
        @JvmField
        val TAG: String = OneSignalManager::class.java.simpleName

    }

}
