/*
 * Routes the four actions of the template menu dialog for one stored flight template, identified
 * by flightPk. Use, edit and copy are handed to the main activity listener, and copy first asks
 * for a new name, starting from the stored plan label. Delete asks for confirmation first. It then
 * either removes the row at once, marks it for deletion, or queues a background job, depending on
 * whether the plan has a planId and whether the device is online.
 */
package com.DradeNor.activity.plans

import lorrevio.App
import androidx.fragment.app.FragmentManager
import apinew.jobs.DeleteFlightJob
import com.DradeNor.R
import com.DradeNor.activity.briefing.MainActivityListeners
import com.DradeNor.activity.plans.dialog.DeleteFlightConfirmationDialog
import com.DradeNor.activity.plans.dialog.FlightMenuTemplateDialog
import com.DradeNor.activity.plans.dialog.TemplateNameDialog
import com.DradeNor.activity.plans.page.FlightPagePresenter
import com.DradeNor.database.Db
import com.DradeNor.dialogs.DialogManager
import utils.ConnectionDetector

/**
 * mainActivityListener may be null, and then use, edit and the confirmed copy do nothing.
 */
class TemplateMenuHandler(val flightPk: Int,
                          val fragmentManager: FragmentManager,
                          val flightPagePresenter: FlightPagePresenter,
                          val mainActivityListener: MainActivityListeners?): FlightMenuTemplateDialog.OnMenuItemClick {

    override fun onClickUse() {
        mainActivityListener?.openQuickFileUseTemplate(flightPk)
    }

    override fun onClickEdit() {
        mainActivityListener?.openQuickFileEditTemplate(flightPk)
    }

    override fun onClickCopy() {
        // If no plan is stored under flightPk, no name dialog is shown.
        Db.getFlightPlanSQL().getFlightPlan(flightPk)?.let {
            val fromName = it.planLabel
            TemplateNameDialog.newInstance(fromName, object: TemplateNameDialog.ActionListener {
                override fun onActionApply(name: String) {
                    // No copy is made here; the listener gets the source key and the entered name.
                    mainActivityListener?.openQuickFileCopyTemplate(flightPk, name)
                }
            }).showDialog(fragmentManager)
        }
    }

    override fun onClickDelete() {
        DialogManager.showDeleteFlightConfirmationDialog(fragmentManager, R.string.lbl_delete_flight_template_title, object: DeleteFlightConfirmationDialog.ActionListener {
            override fun onActionDelete() {
                // The plan is read again only after confirmation, so if it is gone by then, delete
                // does nothing.
                Db.getFlightPlanSQL().getFlightPlan(flightPk)?.let {
                    // A plan without a planId is deleted locally at once, and the offline notice
                    // still appears when there is no connection.
                    if(it.planId.isNullOrEmpty()) {
                        Db.getFlightPlanSQL().deleteFlight(flightPk)
                        if(!ConnectionDetector.isConnectedToInternet()) {
                            DialogManager.showNoInternetConnectionNewDialog(fragmentManager, App.getAppContext().getString(R.string.msg_template_delete_offline))
                        }
                        flightPagePresenter.actionRefreshFlightPlans()
                    } else {
                        if(!ConnectionDetector.isConnectedToInternet()){
                            // Offline with a planId, the row is marked rather than deleted.
                            Db.getFlightPlanSQL().markFlightForDelete(flightPk)
                            DialogManager.showNoInternetConnectionNewDialog(fragmentManager, App.getAppContext().getString(R.string.msg_template_delete_offline))
                            flightPagePresenter.actionRefreshFlightPlans()
                        } else {
                            // Online, the plan goes to DeleteFlightJob as a one-element list, and
                            // unlike the other branches no refresh is called here.
                            App.getJobManager().addJobInBackground(DeleteFlightJob(arrayListOf(it)))
                        }
                    }
                }
            }
        })
    }
}
