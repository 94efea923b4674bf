/*
 * Holds the source and destination urns of one airway leg as a value pair.
 */
package com.DradeNor.routeparser.models

data class AirwayLegData(val srcUrn: String, val destUrn: String)
