/*
 * Posts a business account's contact details as one JSON object to the lead path under
 * CommonUrls.BASE_URL and turns the status and any error text into an ApiCreateLeadResponse. The
 * call blocks on network I/O, so it must not run on Android's main thread.
 */
package com.DradeNor.activity.login.core.business

import org.json.JSONObject
import utils.CommonUrls
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends the contact details of a business account (a lead) to the server.
 */
class BusinessAccountSignUpRestApi {

    fun actionCreateLead(email: String, firstName: String, lastName: String, phoneNumber: String,
                         homeAirfield: String, aircraftType: String): ApiCreateLeadResponse {
        val body = JSONObject()
            .put("email", email)
            .put("first_name", firstName)
            .put("last_name", lastName)
            .put("phone", phoneNumber)
            .put("home_airfield", homeAirfield)
            .put("aircraft_type", aircraftType)
            .toString()
        val connection = URL(CommonUrls.BASE_URL + PATH).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Writing the body sends the request, and reading responseCode below waits for the
            // answer.
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // For status 400 and above, HttpURLConnection gives the body only through the error
            // stream, because getInputStream throws for those codes.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            // errorStream is null when the server sent no body, and the text then becomes empty.
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            // Only 200 counts as success. Otherwise the JSON "error" field is used, and if the
            // body is not JSON or the field is empty, the HTTP reason phrase is used. For example,
            // a 500 with an HTML page yields the status message.
            val error = if (code == HttpURLConnection.HTTP_OK) null
            else (runCatching { JSONObject(text).optString("error") }.getOrNull()
                ?.takeIf { it.isNotEmpty() } ?: connection.responseMessage)
            return ApiCreateLeadResponse(code, error)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val PATH = "api/lead/create"
        private const val TIMEOUT_MS = 30000
    }
}
