/*
 * Holds one stored filing address, keyed by pk and tied to a user id.
 */
package com.DradeNor.database.model

data class FilingAddress(
    val pk: Int,
    val userId: String,
    val address: String,
)
