/*
 * Sorts a mutable list of autorouter items in place, on a chosen column and direction. Grouping
 * keys are applied before the column key in a fixed order: company-preferred routes first, then
 * valid routes, then routes without errors. Before sorting, sentinel values in `fuelConsumed` and
 * `eet` are swapped to the opposite extreme so that they sort last in either direction. These
 * swaps change the items themselves.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel.RouteSource
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel.Validity

object AutorouterItemSorter {

    /**
     * `compareValues` on Booleans puts false before true, so items whose source is
     * `CompanyPreferred` (false) come ahead of all others.
     */
    val cprComparator = Comparator<AutorouterItemModel>{model1, model2->
        compareValues(model1.routeSource != RouteSource.CompanyPreferred, model2.routeSource != RouteSource.CompanyPreferred)

    }

    /**
     * Items whose validity is `Valid` compare as false and sort first. `Invalid`,
     * `ManualCorrection` and `Unknown` are tied after them.
     */
    val validityComparator = Comparator<AutorouterItemModel>{model1, model2->
        compareValues(model1.routeValidity != Validity.Valid, model2.routeValidity != Validity.Valid)
    }

    /**
     * Items without errors (false) sort before items with errors.
     */
    val hasErrorComparator = Comparator<AutorouterItemModel>{model1, model2->
        compareValues(model1.hasErrors, model2.hasErrors)
    }

    fun sortItems(itemsList: MutableList<AutorouterItemModel>, sortColumn:AutorouterColumn, sortOrderASC:Boolean) {

        // An empty list needs no sorting and no sentinel swaps.
        if(itemsList.isEmpty()) return

        // EET is compared as a string, so "01:30" < "12:05" only works while both use the same
        // zero-padded HH:MM form.
        val selector = compareBy<AutorouterItemModel>{model->
            when(sortColumn){
                AutorouterColumn.COL_EET->{
                    model.eet
                }
                AutorouterColumn.COL_DISTANCE->{
                    model.distance
                }
                AutorouterColumn.COL_GCD->{
                    model.gcd
                }
                AutorouterColumn.COL_FLIGHT_LEVEL->{
                    // The first letter is dropped and the rest is parsed. For example, "F350"
                    // gives 350 and "M084" gives 84, so levels with different prefixes are
                    // compared by number alone. A non-numeric remainder such as "Fxyz" gives 0.
                    if(model.fl.startsWith("F")){
                        model.fl.substringAfter("F").toIntOrNull() ?: 0
                    } else if(model.fl.startsWith("M")){
                        model.fl.substringAfter("M").toIntOrNull() ?: 0
                    } else if(model.fl.startsWith("S")){
                        model.fl.substringAfter("S").toIntOrNull() ?: 0
                    } else if(model.fl.startsWith("A")){
                        model.fl.substringAfter("A").toIntOrNull() ?: 0
                    }else {
                        // Level without a known prefix
                        30
                    }
                }
                AutorouterColumn.COL_BURN->{
                    model.fuelConsumed
                }
                AutorouterColumn.COL_WS->{
                    model.ws
                }
            }
        }

        // Fuel `Int.MIN_VALUE` becomes `Int.MAX_VALUE` and EET "00:00" becomes "99:99", so these
        // items go to the end of an ascending sort.
        if(sortOrderASC){
            for(item in itemsList){
                if(item.fuelConsumed == Int.MIN_VALUE){
                    item.fuelConsumed = Int.MAX_VALUE
                }
            }
            for(item in itemsList){
                if(item.eet == "00:00"){
                    item.eet = "99:99"
                }
            }
            // `sortWith` is stable, so items that tie on all four keys keep their previous
            // relative order.
            itemsList.sortWith(cprComparator.then(validityComparator).then(hasErrorComparator).then(selector))

        }else{
            // This reverses the ascending swaps: `Int.MAX_VALUE` becomes `Int.MIN_VALUE` and
            // "99:99" becomes "00:00". The smallest values then land at the end of a descending
            // sort.
            for(item in itemsList){
                if(item.fuelConsumed == Int.MAX_VALUE){
                    item.fuelConsumed = Int.MIN_VALUE
                }
            }
            for(item in itemsList){
                if(item.eet == "99:99"){
                    item.eet = "00:00"
                }
            }
            // CompanyPreferred items stay first in descending order too. Only the column key is
            // reversed.
            itemsList.sortWith(cprComparator.then(validityComparator).then(hasErrorComparator).thenDescending(selector))
        }
    }
}
