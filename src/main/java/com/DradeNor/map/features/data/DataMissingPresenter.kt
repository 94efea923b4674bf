/*
 * Contract to check whether required data is present and to prompt when it is not.
 */
package com.DradeNor.map.features.data

interface DataMissingPresenter {
    fun actionCheckData()
    fun isDataReady(): Boolean
}
