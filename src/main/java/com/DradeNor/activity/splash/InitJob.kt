/*
 * Runs startup preparation as a queued job and reports progress by posting EventInitJob on
 * EventBus: status 0 at start, 2 after success and 4 when an Exception is caught. The database and
 * base map are prepared in that order. A token sync runs for users restored from preferences when
 * online, and the splash is held for at least SPLASH_TIME milliseconds.
 */
package com.DradeNor.activity.splash

import lorrevio.App
import android.os.Build
import apinew.jobs.BaseRRJob
import apinew.jobs.LoginTokenJob
import com.DradeNor.PrepareBaseMapJob
import com.DradeNor.database.PrepareDatabaseJob
import com.DradeNor.files.jobs.MoveDataToAppDirectory
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import utils.ConnectionDetector
import utils.UserInfo

class InitJob : BaseRRJob(Params(HIGHEST_PRIORITY).addTags(TAG)){

    override fun onRun() {
        super.onRun()

        val startTime = System.currentTimeMillis()
        EventBus.getDefault().post(EventInitJob(0))

        // runBlocking blocks the job thread so the suspend work and the delay finish before onRun
        // returns. Exceptions inside are caught and reported, not rethrown, so they never reach
        // shouldReRunOnThrowable.
        runBlocking {
            try {
                PrepareDatabaseJob().doWork()
                PrepareBaseMapJob().doWork()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    MoveDataToAppDirectory().doWork()
                }
                val userInfo = UserInfo.getInstance()
                if (userInfo.fromPrefs && ConnectionDetector.isConnectedToInternet()) {
                    App.getRestClient().let { restClient ->
                        LoginTokenJob.httpTokenSync(restClient.refreshToken)
                    }
                }

                // keep the splash screen visible for at least SPLASH_TIME
                val diff = SPLASH_TIME - (System.currentTimeMillis() - startTime)
                // For example, work taking 500 ms leaves 1500 ms to wait, while 2500 ms gives -500
                // and no wait.
                if (diff > 0) delay(diff)

                // Removes any sticky EventInitJob before posting the plain success event.
                EventBus.getDefault().removeStickyEvent(EventInitJob::class.java)
                EventBus.getDefault().post(EventInitJob(2))
            } catch (e: Exception) {
                EventBus.getDefault().post(EventInitJob(4))
            }
        }
    }

    override fun getTag(): String {
        return InitJob.TAG
    }

    /**
     * Asks for a retry for any throwable, whatever runCount is.
     */
    override fun shouldReRunOnThrowable(
        throwable: Throwable,
        runCount: Int,
        maxRunCount: Int
    ): RetryConstraint = RetryConstraint.RETRY

    companion object {
        const val SPLASH_TIME = 2000
        val TAG: String = ::javaClass.name
        const val HIGHEST_PRIORITY = 10

        class EventInitJob(val status: Int)
    }
}
