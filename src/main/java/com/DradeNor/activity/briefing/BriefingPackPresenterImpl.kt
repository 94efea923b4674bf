/*
 * Drives the briefing pack screen for one plan, held in currentFlightPlan, which can be replaced
 * when a fresh copy of the plan arrives. It is registered on EventBus only between onStart and
 * onStop. User actions queue background jobs through App's job manager, and the jobs' result
 * events come back on the posting thread. Each handler therefore posts its view calls through
 * uiHandler onto the main looper. Events about a different plan id are dropped, so results for
 * another draft never reach this view.
 */
package com.DradeNor.activity.briefing

import lorrevio.App
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import apinew.JobManagerRR
import apinew.jobs.BriefingPackJob
import apinew.jobs.FlightLogJob
import apinew.jobs.plans.GetPlanByIdJob
import com.DradeNor.R
import com.DradeNor.activity.briefing.upload.workers.EventRefreshBriefingPackList
import com.DradeNor.database.Db
import com.DradeNor.database.model.plan.PlanData
import com.birbit.android.jobqueue.JobStatus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import utils.ConnectionDetector
import utils.LogUtils.LOGD

class BriefingPackPresenterImpl(val view: BriefingPackView, val context: Context, var currentFlightPlan: PlanData, val userEmail: String) : BriefingPackPresenter
{
	val TAG = BriefingPackPresenterImpl::class.java.simpleName

	var uiHandler = Handler(Looper.getMainLooper())

	// ResultEvent carries no plan id, so any finished delete job hides the dialog and tells the
	// view the pack was deleted.
	@Subscribe fun onEventDeleteBriefingPackDocs(result: DeleteBriefingPackDocsJob.ResultEvent)
	{
		uiHandler.post {

			view.onHideProgressDialog()
			view.onDeleteBriefingPack()
		}
	}

	override fun actionDeleteBriefingPack()
	{
		view.onHideProgressDialog()
		view.onHideProgressDialogWithTitle()

		// The folder and row deletion runs in the job, and completion comes back through
		// onEventDeleteBriefingPackDocs.
		App.getJobManager().addJobInBackground(DeleteBriefingPackDocsJob(currentFlightPlan.planId))
	}

	@Subscribe fun onEventGetPlanById(event: GetPlanByIdJob.GetPlanByIdEvent?)
	{
		if (event == null) return

		uiHandler.post {

			//if have internet, but ping end point is not reachable
			if (event.apiResponse != null && event.apiResponse!!.status != null && event.apiResponse!!.status.message == "ping end point is not reachable")
			{
				view.onHideProgressDialog()
				view.onHideProgressDialogWithTitle()
				view.onNoInternetConnectionDialog()

				return@post
			}

			val curPlanId = currentFlightPlan.planId

			// While the current plan has no id, an event for any plan is accepted; otherwise only
			// the requested plan matches.
			if (!TextUtils.isEmpty(curPlanId) && curPlanId != event.requestedPlanId)
			{
				LOGD(TAG, "wrong planId, event for other draft")
				return@post
			}

			when (event.status)
			{
				0 ->
				{
					view.showProgressDialogWithTitle(context.getString(R.string.frg_qf_updating_flight))
				}
				2 ->
				{
					view.onHideProgressDialog()
					view.onHideProgressDialogWithTitle()

					val plan = event.apiResponse!!.plan

					// The check uses PlanData equality. If it differs and docs are cached, the
					// pack is deleted and fetched again, and both jobs are queued with the plan id
					// held before the swap below.
					if (currentFlightPlan != plan)
					{
						//need recreate briefing pack
						val briefingPackDocs = Db.getBriefingPackDocsSQL()
							.getBriefingPackDocs(curPlanId)

						if (briefingPackDocs.isNotEmpty())
						{
							actionDeleteBriefingPack()
							actionRefreshBriefingPack()
						}
					}

					// A null plan keeps the previous one, so setCurrentPlan never receives null.
					if (plan != null)
					{
						currentFlightPlan = plan
					}

					view.setCurrentPlan(currentFlightPlan)
				}
				3 ->
				{
					view.onHideProgressDialog()
					view.onHideProgressDialogWithTitle()
				}
				4 ->
				{
					view.onHideProgressDialog()
					view.onHideProgressDialogWithTitle()

					val message = event.apiResponse!!.status.message

					view.onShowMessage(message)
				}
				5 ->
				{
					view.onHideProgressDialog()
					view.onHideProgressDialogWithTitle()

					view.onNoInternetConnectionDialog()
				}
			}
		}
	}

	@Subscribe fun onEventRefreshBriefingPackList(event: EventRefreshBriefingPackList?)
	{
		if (event == null) return

		// The plan id is checked on the posting thread, so refreshes for other plans are never
		// posted.
		if (event.planId != currentFlightPlan.planId) return

		uiHandler.post {

			val briefingPackDocsSQL = Db.getBriefingPackDocsSQL()

			view.onRefreshList(briefingPackDocsSQL.getBriefingPackDocs(currentFlightPlan.planId))
		}
	}

	override fun actionRefreshBriefingPack()
	{
		if (ConnectionDetector.isConnectedToInternet())
		{
			// Without a plan id no job can be queued, so the user gets a message and nothing is
			// marked as refreshing.
			if (currentFlightPlan.planId.isNullOrEmpty())
			{
				view.onShowMessage(context.getString(R.string.msg_server_refreshing_bp))
				return
			}

			App.getJobManager().addJobInBackground(BriefingPackJob(currentFlightPlan.planId))

			try
			{
				// toInt throws on a non-numeric id; the catch only logs it, and the briefing pack
				// job already queued still runs.
				App.getJobManager().addJobInBackground(FlightLogJob(currentFlightPlan.planId.toInt(), true))
			}
			catch (ex: Exception)
			{
				LOGD("CURRENT_PLAN", "Can't fetch flight log for: " + currentFlightPlan.planId)
			}

			view.onRefreshingBriefingPack()
		}
		else
		{
			view.onNoInternetConnectionDialog()
		}
	}

	override fun onStart()
	{
		// The guard keeps a repeated onStart from registering twice, which EventBus would reject
		// with an exception.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

		// A fetch can still be running when the screen reopens, so the progress dialog is shown
		// again; otherwise any leftover dialog is hidden.
		App.getJobManager().getJobStatus(GetPlanByIdJob.TAG, object: JobManagerRR.JobStatusListener
		{
			override fun onJobStatus(status: JobStatus?)
			{
				uiHandler.post {

					if (status == JobStatus.RUNNING)
					{
						LOGD(TAG, "GetPlanByIdJob is running")

						view.showProgressDialogWithTitle(context.getString(R.string.frg_qf_updating_flight))
					}
					else
					{
						if (view.isProgressDialogVisible())
						{
							view.onHideProgressDialog()
							view.onHideProgressDialogWithTitle()
						}
					}
				}
			}
		})
	}

	override fun onStop()
	{
		if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
	}


}
