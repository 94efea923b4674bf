/*
 * Integer page constants held in an interface's companion object.
 */
package com.DradeNor.activity.plans

interface Pages{
    companion object{
        const val ACTIVE = 100
        const val DRAFT = 200
        const val HISTORICAL = 300
    }
}
