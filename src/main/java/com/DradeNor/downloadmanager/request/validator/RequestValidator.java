/*
 * Accepts any non-null Request; AbstractDownloadService uses it to reject download intents that
 * carry no request.
 */
package com.DradeNor.downloadmanager.request.validator;

import com.DradeNor.downloadmanager.request.Request;

public class RequestValidator {
    public static final String TAG = "RequestValidator";

    public static boolean isValidRequest(Request request) {
        return request != null;
    }
}
