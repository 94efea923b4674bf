/*
 * Gson model for the validation response: the JSON data object maps to Data, and its valid flag
 * and messages array fill final fields. The messages array stays null when the JSON omits it, and
 * the result dialog treats that as an empty body.
 */
package com.DradeNor.activity.quickfile.root.route.validate.jobs.model;

import apinew.rest.model.ApiResponse;

import com.google.gson.annotations.SerializedName;

public class ApiValidateResponse extends ApiResponse {

    @SerializedName("data")
    public Data mData;

    public ApiValidateResponse() {

    }

    public Data getData() {
        return mData;
    }

    public static class Data {

        @SerializedName("valid")
        public final boolean mIsValid;

        @SerializedName("messages")
        public final String [] mMessages;

        public Data(boolean isValid, String[] messages) {
            mIsValid = isValid;
            mMessages = messages;
        }

        public String[] getMessages() {
            return mMessages;
        }

        public boolean isValid() {
            return mIsValid;
        }
    }
}
