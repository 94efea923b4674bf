/*
 * Holds one airport record with its codes, coordinates, classification strings and time zone, with
 * value semantics over all fourteen fields. The copy constructor lets a subclass be built from an
 * existing instance. getLocation turns the coordinates into an Android Location. equals and
 * hashCode compare the same set of fields, so instances can serve as map keys and set members.
 */
package com.DradeNor.database.model

import android.location.Location

open class Airport(
    val id: Int,
    /**
     * ICAO code
     */
    val icao: String,
    /**
     * IATA code
     */
    val iata: String,
    val name: String,
    val lat: Double,
    val lon: Double,
    val fileZ: String,
    val country: String,
    val type: String,
    val civMil: String,
    val ifr: String,
    val urn: String,
    val city: String,
    val timeZone: String,
) {

    /**
     * Copies every field of the given airport, so a subclass can wrap an existing record without
     * listing the fields again.
     */
    constructor(airport: Airport) : this(
        airport.id,
        airport.icao,
        airport.iata,
        airport.name,
        airport.lat,
        airport.lon,
        airport.fileZ,
        airport.country,
        airport.type,
        airport.civMil,
        airport.ifr,
        airport.urn,
        airport.city,
        airport.timeZone
    )

    /**
     * Returns a new Location on each call with only latitude and longitude set, so callers can
     * change it without affecting this airport.
     */
    fun getLocation(): Location {
        val location = Location("")
        location.latitude = lat
        location.longitude = lon
        return location
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an exact class match, not an instanceof check, so a subclass instance never
        // equals a plain Airport even when every field is the same.
        if (javaClass != other?.javaClass) return false

        other as Airport

        if (id != other.id) return false
        if (icao != other.icao) return false
        if (iata != other.iata) return false
        if (name != other.name) return false
        if (lat != other.lat) return false
        if (lon != other.lon) return false
        if (fileZ != other.fileZ) return false
        if (country != other.country) return false
        if (type != other.type) return false
        if (civMil != other.civMil) return false
        if (ifr != other.ifr) return false
        if (urn != other.urn) return false
        if (city != other.city) return false
        if (timeZone != other.timeZone) return false

        return true
    }

    /**
     * Folds in the same fields that equals compares, multiplying by 31 before adding each next
     * hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + icao.hashCode()
        result = 31 * result + iata.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + fileZ.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + civMil.hashCode()
        result = 31 * result + ifr.hashCode()
        result = 31 * result + urn.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + timeZone.hashCode()
        return result
    }

    override fun toString(): String {
        return "Airport(id=$id, iCAO='$icao', iATA='$iata', name='$name', lat=$lat, lon=$lon, fileZ='$fileZ', country='$country', type='$type', civMil='$civMil', ifr='$ifr', urn='$urn', city='$city', timeZone='$timeZone')"
    }


}
