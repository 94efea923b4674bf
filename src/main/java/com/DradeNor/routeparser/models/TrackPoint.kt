/*
 * A route point built from a label and a location, using the label twice, type code 504, default
 * instructions and fresh PointAttributes.
 */
package com.DradeNor.routeparser.models

import android.location.Location
import unnamed.DefaultPointInstructions
import unnamed.PointAttributes
import unnamed.RoutePoint

class TrackPoint(label: String, location: Location) : RoutePoint(label, 504, label, location, DefaultPointInstructions(), PointAttributes(), null)
