/*
 * Removes every stored briefing pack. It reads all doc rows, takes their distinct plan ids and
 * runs DeleteBriefingPackDocsJob.doWork for each id. That deletes each plan's folder and rows. A
 * throw cancels the job without a retry, and no result event is posted.
 */
package com.DradeNor.activity.briefing

import com.DradeNor.database.Db
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import utils.LogUtils.LOGD

class ClearAllBriefingPacksDocsJob: Job(Params(5).groupBy(TAG).addTags(TAG))
{
	companion object
	{
		val TAG = ClearAllBriefingPacksDocsJob::class.java.simpleName

	}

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
		val docs = Db.getBriefingPackDocsSQL().getAllBriefingPacksDocs()
		val planIds = docs.map { it -> it.planId }
		// Without distinct, each plan would be deleted once for every doc it has.
		planIds.distinct().forEach {it -> DeleteBriefingPackDocsJob.doWork(it) }
	}

	override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint
	{
		return RetryConstraint.CANCEL
	}
}
