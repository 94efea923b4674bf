/*
 * Main-thread callbacks the briefing pack presenter drives: progress dialogs, messages, the
 * no-connection dialog, and handing over the current plan and its document list.
 */
package com.DradeNor.activity.briefing

import com.DradeNor.database.model.PlanDoc
import com.DradeNor.database.model.plan.PlanData

interface BriefingPackView
{
	fun isProgressDialogVisible(): Boolean
	fun onHideProgressDialog()
	fun onHideProgressDialogWithTitle()
	fun showProgressDialogWithTitle(title: String)
	fun onShowMessage(message: String)
	fun onDeleteBriefingPack()
	fun onNoInternetConnectionDialog()
	fun onRefreshingBriefingPack()

	fun setCurrentPlan(currentPlan: PlanData)
	fun onRefreshList(briefings: List<PlanDoc>)
}
