/*
 * Defines the string keys for passing inputs into the worker and reading back its results or error
 * message, along with one Long period value. Every key string is identical to its constant's name,
 * so producer and consumer must refer to these constants rather than retyping the strings.
 */
package com.DradeNor.activity.quickfile.autorouter.worker

object Constant {
    const val SERVER_JOB_RESULT_PERIOD = 2000L

    // Constants that will be used to send data to the worker and show it in results
    const val KEY_INPUT_AIRCRAFT_ID = "KEY_INPUT_AIRCRAFT_ID"
    const val KEY_INPUT_DEPARTURE = "KEY_INPUT_DEPARTURE"
    const val KEY_INPUT_DESTINATION = "KEY_INPUT_DESTINATION"
    const val KEY_INPUT_FLIGHT_RULE = "KEY_INPUT_FLIGHT_RULE"
    const val KEY_INPUT_FLIGHT_LEVEL = "KEY_INPUT_FLIGHT_LEVEL"
    const val KEY_INPUT_SPEED = "KEY_INPUT_SPEED"
    const val KEY_INPUT_EOBT = "KEY_INPUT_EOBT"
    const val KEY_INPUT_STAR = "KEY_INPUT_STAR"
    const val KEY_INPUT_ALT_1 = "KEY_INPUT_ALT_1"
    const val KEY_INPUT_ALT_2 = "KEY_INPUT_ALT_2"
    const val KEY_INPUT_FIELD_18 = "KEY_INPUT_FIELD_18"
    const val KEY_INPUT_DOF = "KEY_INPUT_DOF"
    const val KEY_INPUT_ALT_1_ROUTE = "KEY_INPUT_ALT_1_ROUTE"
    const val KEY_INPUT_ALT_2_ROUTE = "KEY_INPUT_ALT_2_ROUTE"
    const val KEY_INPUT_DISTANCE_DCT = "KEY_INPUT_DISTANCE_DCT"
    const val KEY_INPUT_IS_FIRST_ALTERNATE = "KEY_INPUT_IS_FIRST_ALTERNATE"

    /**
     * Keys for the two outputs: the results and an error message. Each key string equals its
     * constant name, so no two keys collide.
     */
    const val KEY_OUTPUT_RESULTS = "KEY_OUTPUT_RESULTS"
    const val KEY_OUTPUT_ERROR_MESSAGE = "KEY_OUTPUT_ERROR_MESSAGE"

}
