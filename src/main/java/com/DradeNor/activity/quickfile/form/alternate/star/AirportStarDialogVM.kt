/*
 * Loads an airport's STARs in the view model's coroutine scope and publishes them as LiveData for
 * the dialog to observe.
 */
package com.DradeNor.activity.quickfile.form.alternate.star

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.DradeNor.database.Db
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.SidStar

import kotlinx.coroutines.launch

class AirportStarDialogVM : ViewModel() {

    private val mutableAirportStarsList = MutableLiveData<List<SidStar>>()

    val airportStarsList: LiveData<List<SidStar>> = mutableAirportStarsList

    fun loadAirportStarsList(airport: Airport?) {
        // A null airport posts an empty list, so only the no-STAR row shows. postValue delivers on
        // the main thread, and a quicker second call can overwrite a pending value.
        viewModelScope.launch {
            // Only STARs are kept; SIDs are filtered out
            mutableAirportStarsList.postValue(
                airport?.let {
                    Db.getSidStarSQL().getSidsStarsByAirportUrn(airport.urn).filter { item ->
                        !item.sid
                    }
                } ?: listOf()
            )
        }
    }
}
