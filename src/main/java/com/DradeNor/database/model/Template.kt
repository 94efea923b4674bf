/*
 * Holds one saved template: a name, adep, ades, and the aircraft registration and type.
 */
package com.DradeNor.database.model

data class Template(
    val pk: Int,
    val name: String,
    val adep: String,
    val ades: String,
    val aircraftRegistration: String,
    val aircraftType: String,
)
