/*
 * Holds alternate-airport search results for AirportSearchDialog and recomputes them on each
 * query. A query of two or more characters is looked up through Db. Airports without an ICAO code,
 * and the destination itself, are dropped. When a destination location is known, each result gets
 * its distance to it and the list is sorted nearest first. Shorter queries publish an empty list.
 */
package com.DradeNor.activity.quickfile.form.alternate.airport

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.DradeNor.database.Db
import com.DradeNor.database.model.AirportSearch

import kotlinx.coroutines.launch

class AirportSearchDialogVM : ViewModel() {

    private val mutableAirportSearch = MutableLiveData<List<AirportSearch>>()
    val airportSearch: LiveData<List<AirportSearch>>
        get() = mutableAirportSearch

    fun searchAlternateAirports(search: String, adesIcao: String, adesLocation: Location?) {
        viewModelScope.launch {
            // E.g. "E" publishes an empty list, while "EG" runs a database search.
            if (search.length >= 2) {
                val rawResults =
                    Db
                        .getAirportSearchSQL()
                        .searchAirports(search)
                        .filter { it.icao.isNotEmpty() }
                        .toMutableList()

                // The list is refilled in place because rawResults is a val; an empty adesIcao
                // skips this filter.
                if (adesIcao.isNotEmpty()) {
                    rawResults.filter {
                        it.icao != adesIcao
                    }.let {
                        rawResults.clear()
                        rawResults.addAll(it)
                    }
                }

                // Without a location, distances are not set here and the database order is kept.
                adesLocation?.also { location ->
                    rawResults.forEach { airport ->
                        airport.distance = airport.location.distanceTo(location).toDouble()
                    }

                    if (rawResults.size > 1) {
                        rawResults.sortBy { airport ->
                            airport.distance
                        }
                    }

                }

                // postValue lets the result be published from whichever thread the coroutine runs
                // on.
                mutableAirportSearch.postValue(rawResults)
            } else {
                mutableAirportSearch.postValue(listOf())
            }
        }
    }
}
