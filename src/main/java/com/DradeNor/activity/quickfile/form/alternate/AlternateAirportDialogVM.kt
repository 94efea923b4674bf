/*
 * Holds the alternate airport, STAR and route as LiveData for AlternateAirportDialog, seeded once
 * through Factory. Choosing an airport or STAR also rewrites the route, so the dialog's route
 * field follows each selection.
 */
package com.DradeNor.activity.quickfile.form.alternate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.DradeNor.activity.quickfile.event.EventHideKeyboard
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.SidStar
import org.greenrobot.eventbus.EventBus
class AlternateAirportDialogVM(selectedAlternateAirport: Airport?, selectedAlternateAirportStar: SidStar?, routeToAlternateAirport: String?) : ViewModel() {

    private val alternateAirportLiveData: MutableLiveData<Airport> = MutableLiveData()
    private val airportStarLiveData: MutableLiveData<SidStar> = MutableLiveData()
    private val routeToAlternateLiveData: MutableLiveData<String> = MutableLiveData()

    val alternateAirport: LiveData<Airport>
    get() = alternateAirportLiveData

    val airportStar: LiveData<SidStar>
    get() = airportStarLiveData

    val routeToAlternate: LiveData<String>
    get() = routeToAlternateLiveData

    /**
     * Carries the seed values into the constructor, since ViewModelProvider cannot pass arguments
     * itself. It rejects any other ViewModel class with IllegalArgumentException.
     */
    class Factory(val alternateAirport: Airport?, val airportStar: SidStar?, val routeToAlternate: String?) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(AlternateAirportDialogVM::class.java)) {
                return AlternateAirportDialogVM(alternateAirport, airportStar, routeToAlternate) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * Hides the keyboard through the EventBus event and clears the STAR. The route becomes "DCT"
     * for a chosen airport and "" when the airport is cleared.
     */
    fun selectAlternateAirport(airport: Airport?) {
        EventBus.getDefault().post(EventHideKeyboard())
        alternateAirportLiveData.value = airport
        airportStarLiveData.value = null

        routeToAlternateLiveData.value = if (airport == null) "" else "DCT"
    }

    fun selectAlternateAirportStar(star: SidStar?) {
        airportStarLiveData.value = star

        // A null STAR falls back to a plain "DCT"; terminator "RW27" and ident "ABC1A" give "DCT
        // RW27 ABC1A".
        routeToAlternateLiveData.value = if (star == null) "DCT" else "DCT ${star.terminator} ${star.ident}"
    }

    /**
     * This must stay below the LiveData fields, because initializers run in declaration order.
     * Null seeds are skipped, so those LiveData stay without a value rather than holding null.
     */
    init {
        if (selectedAlternateAirport != null) {
            alternateAirportLiveData.value = selectedAlternateAirport
        }
        if (selectedAlternateAirportStar != null) {
            airportStarLiveData.value = selectedAlternateAirportStar
        }
        if (routeToAlternateAirport != null) {
            routeToAlternateLiveData.value = routeToAlternateAirport
        }
    }
}
