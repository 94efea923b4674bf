/*
 * View callbacks that draw the ownship at a Location or clear it.
 */
package com.DradeNor.map.features.ownship

import android.location.Location

interface OwnshipView<T> {
   fun onDrawOwnship(location: Location)
   fun onClearOwnship()
}
