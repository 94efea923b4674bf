package com.DradeNor.globe.wg.layers.weather

import apinew.rest.BaronRestAPI
import com.mousebird.maply.RemoteTileInfo
import com.squareup.okhttp.Request
import org.json.JSONException
import org.json.JSONObject
import java.net.URL
import java.util.Locale

/**
 * Tile source that provides Baron tiles.
 * <p>
 * Takes the generic base URL and adds Baron specific paths to it.
 * </p>
 */
class BaronRemoteTileInfo : RemoteTileInfo {
    /**
     * When set, timeKey is added to every cache name so tiles of different times never share a
     * cache entry.
     */
    private var timeKey: String? = null
    private var baseURL : String = ""
    private var productCode : String = ""

    /**
     * Construct with the standard required parameters.
     * @param inBase The URL where the tile set lives.
     * @param inExt The file extension to tag onto the tile name, e.g. "png".
     * @param inMinZoom The minimum zoom level supported.
     * @param inMaxZoom The maximum zoom level supported.
     */
    constructor(inBase: String, inExt: String, inMinZoom: Int, inMaxZoom: Int, inTime: String, _productCode: String) :
            super(inBase, inExt, inMinZoom, inMaxZoom) {
        time = inTime
        // A base URL with {x} or {y} placeholders turns on replaceURL.
        if (inBase.contains("{x}") || inBase.contains("{y}"))
        {
            replaceURL = true
        }
        baseURLs.add(inBase)
        baseURL = inBase
        ext = inExt
        minZoom = inMinZoom
        maxZoom = inMaxZoom
        productCode = _productCode
    }

    /**
     * Construct from a json object definition.
     * @param json The JSON object to parse.
     */
    constructor(json: JSONObject)
        : super(json) {
        try {
            val tileArray = json.getJSONArray("tiles")
            for (ii in 0 until tileArray.length()) {
                val s = tileArray.getString(ii)
                if (s.contains("{x}") || s.contains("{y}")) {
                    replaceURL = true
                }
                baseURLs.add(s)
            }
            minZoom = json.getInt("minzoom")
            maxZoom = json.getInt("maxzoom")
            ext = if (!replaceURL) {
                "png"
            } else null
        } catch (e: JSONException) {
            // Something has gone wrong
        }
    }

    /**
     * Example: level 3, x 4, y 5, ext "png" and no timeKey give "/3_4_5.png". A timeKey is joined
     * with no separator.
     */
    override fun buildCacheName(x: Int, y: Int, level: Int): String {
        var cacheName = if (timeKey != null)
            "/" + level + "_" + x + "_" + y + timeKey
        else
            "/" + level + "_" + x + "_" + y

        if (this.ext != null)
            cacheName = cacheName + "." + ext

        return cacheName
    }

    /**
     * A frame of -1 gives the frameless name. With a timeKey set, the key is used in place of the
     * frame number.
     */
    override fun buildCacheName(x: Int, y: Int, level: Int, frame: Int): String {
        if (frame == -1) {
            return buildCacheName(x, y, level)
        }

        var cacheName = if (timeKey != null)
            "/" + level + "_" + x + "_" + y + "_" + timeKey
        else
            "/" + level + "_" + x + "_" + y + "_" + frame

        if (this.ext != null)
            cacheName += "." + ext

        return cacheName
    }

    /**
     * The request is tagged only when o is not null.
     */
    override fun buildRequest(url: URL, o: Any?): Request {
        return if (o == null) {
            Request.Builder().url(url).build()
        } else
            Request.Builder().url(url).tag(o).build()
    }

    override fun buildURL(x: Int, y: Int, level: Int): URL? {
        // Product code, projection and time are joined by '+', then level/x/y follow. Example:
        // product P, time T, level 3, x 4, y 5 give "/tms/1.0.0/P+Standard-Mercator+T/3/4/5".
        var newURLStr = "/tms/1.0.0/$productCode+Standard-Mercator+$time/$level/$x/$y"

        newURLStr = String.format(
            Locale.US, "%s/%s%s",
            baseURL, "YOUR_BARON_APP_KEY", newURLStr
        )

        if (ext != null) {
            newURLStr += ".$ext"
        }

        // Signing comes after the extension is added, so the signed string is the full URL.
        val signedURLStr = BaronRestAPI.signRequest(newURLStr)

        // A signed string that is not a valid URL yields null instead of an exception.
        var ret: URL? = null
        try {
            ret = URL(signedURLStr)
        }
        catch (ignored: Exception)
        {}
        return ret
    }

    override fun setTimeKey(inTimeKey: String) {
        timeKey = inTimeKey
    }

    /**
     * Only the string constructor assigns time. buildURL throws if it is still unassigned.
     */
    lateinit var time: String
}
