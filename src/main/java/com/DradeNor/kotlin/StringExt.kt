/*
 * Parses strings to Int or Double with the Java parsers, which throw on malformed text.
 */
package com.DradeNor.kotlin

fun String.toInt(): Int {
    return Integer.parseInt(this)
}

fun String.toDouble() = java.lang.Double.parseDouble(this)
