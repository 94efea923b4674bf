/*
 * Fetches an email's flight plans on a background coroutine, removes "template"-status entries
 * unless showTemplates is true, and passes the array to an OnFinished listener.
 */
package screens.charts

import com.DradeNor.database.Db
import com.DradeNor.database.model.plan.PlanData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

public val job = Job()

public val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + job)

public fun loadFlightListAsync(
    email: String,
    showTemplates: Boolean,
    listener: OnFinished
): Job {
    return scope.launch {
        var dataList: List<PlanData> = Db.getFlightsListSQL().getFlightPlansForMapSpinner(email)
        if (!showTemplates && !dataList.isEmpty()) {
            dataList = dataList.filter {
                it.status != "template"
            }
        }
        // Called on a Default-dispatcher worker thread, not the caller's thread.
        listener.onFinished(dataList.toTypedArray());
    }
}
