/*
 * Identifies the autorouter column used for sorting and column highlighting.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

enum class AutorouterColumn {
    COL_EET, COL_DISTANCE, COL_GCD, COL_FLIGHT_LEVEL, COL_BURN, COL_WS
}
