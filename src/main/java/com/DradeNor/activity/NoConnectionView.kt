/*
 * Callbacks a view implements to show or hide its no-internet-connection state.
 */
package com.DradeNor.activity

interface NoConnectionView {
    fun onShowNoInternetConnection()
    fun onHideNoInternetConnection()
}
