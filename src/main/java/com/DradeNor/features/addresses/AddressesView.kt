/*
 * Gets the callbacks that show or hide the addresses feature.
 */
package com.DradeNor.features.addresses

interface AddressesView {

    fun onAddressesEnabled()

    fun onAddressesDisabled()
}
