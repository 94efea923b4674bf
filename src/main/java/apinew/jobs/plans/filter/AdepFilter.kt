/*
 * Builds the searchable text for a plan's adep: the code as is, or, when it equals "ZZZZ", the
 * departure coordinate as latitude and longitude joined by a space.
 */
package apinew.jobs.plans.filter

import android.location.Location

import com.DradeNor.activity.plans.model.PlanDataWithHeader

import utils.Utils

class AdepFilter : BaseFilter() {
    override fun getValue(planData: PlanDataWithHeader): String {
        // This comparison is exact and case-sensitive, unlike the one in AdepNameFilter.
        return if ("ZZZZ" == planData.adep) {
            val latLng: Location = Utils.parseCoordinates(planData.depCoordinate)
            "${Utils.decimalToDMS(latLng.latitude, true, false)} ${Utils.decimalToDMS(latLng.longitude, false, false)}"
        } else planData.adep
    }
}
