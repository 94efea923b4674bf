/*
 * Checks whether local base data is available and, if not, asks the view to prompt the user.
 * Confirming the prompt starts a data-update task through DM. Nothing happens when the data is
 * already ready.
 */
package com.DradeNor.map.features.data

import lorrevio.App

import com.DradeNor.activity.data.AiracUtils
import com.DradeNor.database.Db
import com.DradeNor.database.SQL.BaseDataSQL
import com.DradeNor.dialogs.OnActionClickListener
import com.DradeNor.downloadmanager.DM

class DataMissingPresenterImpl(val view: DataMissingView) : DataMissingPresenter {
    override fun actionCheckData() {
        if (!isDataReady()) {
            // The view owns the prompt. The positive button first tells the view the update has
            // started, then queues the update task with the application context, and the negative
            // button does nothing.
            view.onDataMissing(object : OnActionClickListener {
                override fun onPositiveButtonClick() {
                    view.onStartDataUpdate()
                    DM.executeUpdateDataTask(App.getAppContext())
                }

                override fun onNegativeButtonClick() {}
            })
        }
    }

    override fun isDataReady(): Boolean {
        val baseDataSQL: BaseDataSQL = Db.getBaseDataSQL()
        // Data counts as ready only when the base data table is not empty and the value from
        // AiracUtils.getAiracLocal is a non-empty string. Failing either check makes it false.
        return !baseDataSQL.isBaseDataEmpty() && AiracUtils.getAiracLocal(App.getAppContext()).isNotEmpty()
    }
}
