/*
 * Deletes one plan's briefing pack in the background. onRun calls the static doWork, which removes
 * the plan's docs folder on disk and then its database rows. onRun then posts ResultEvent on
 * EventBus for the presenter. ClearAllBriefingPacksDocsJob reuses doWork without the event.
 */
package com.DradeNor.activity.briefing

import com.DradeNor.database.Db
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import org.greenrobot.eventbus.EventBus
import utils.LogUtils.LOGD
import utils.Utils

class DeleteBriefingPackDocsJob(private val flightId: String): Job(Params(5).groupBy(TAG).addTags(TAG))
{
	override fun onAdded()
	{
		LOGD(TAG, "$TAG Job Added")
	}

	override fun onCancel(cancelReason: Int, throwable: Throwable?)
	{
		LOGD("Job", "$TAG Cancel")
	}

	@Throws(Throwable::class)
	override fun onRun()
	{
		doWork(flightId)

		EventBus.getDefault().post(ResultEvent())
	}

	override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint
	{
		// When doWork throws, the job is cancelled and ResultEvent is never posted.
		return RetryConstraint.CANCEL
	}


	class ResultEvent
	{
	}

	companion object
	{
		val TAG = DeleteBriefingPackDocsJob::class.java.simpleName

		@JvmStatic
		fun doWork(flightId: String?)
		{
			val briefingPackDocsDir = Utils.getBriefingPackDocsDir(flightId)
			briefingPackDocsDir.deleteRecursively()

			val briefingPackDocsSQL = Db.getBriefingPackDocsSQL()
			// A null id throws here, after the folder step has already run.
			briefingPackDocsSQL.clearBriefingPackDocs(flightId!!)
		}
	}
}
