/*
 * Resolves a device location to a country code and passes it, with the default locale's language,
 * to the app's REST client check, away from the main thread. Construction starts a dedicated
 * HandlerThread, and each applyURLConfig call is queued on its looper. Lookups therefore run one
 * at a time in call order, and the callback fires on that background thread with the check's
 * result.
 */
package com.DradeNor.activity.main

import lorrevio.App

import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.os.HandlerThread

import java.io.IOException
import java.util.Locale

import utils.LogUtils

class ActivityRegionPresenterImpl : ActivityRegionPresenter {
    private val TAG = ActivityRegionPresenterImpl::class.java.simpleName

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    init {
        startHandlerThread()
    }

    /**
     * Returns false when the geocoder throws an IOException, yields a null result or finds no
     * address, since those exceptions are caught here. Otherwise it returns whatever
     * App.checkRestClient reports.
     */
    private fun setupURLs(geocoder: Geocoder, lat: Double, lng: Double): Boolean {
        var result = false
        try {
            val address = geocoder.getFromLocation(lat, lng, 1)[0]
            val countryCode = address.countryCode
            val lang = Locale.getDefault().language
            LogUtils.LOGI(TAG, "Country: $countryCode, lang: $lang")
            result = App.checkRestClient(countryCode, lang)

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        return result
    }


    private fun startHandlerThread() {
        handlerThread = HandlerThread("MainActivityHandlerThread").also {
            it.start()
            handler = Handler(it.looper)
        }
    }

    override fun applyURLConfig(geocoder: Geocoder, location: Location, callBack: RegionChangedCallback) {
        handler?.post(object : Runnable {
            override fun run() {
                val reloadApp = setupURLs(geocoder, location.latitude, location.longitude)
                callBack.changed(reloadApp)
            }
        })
    }
}
