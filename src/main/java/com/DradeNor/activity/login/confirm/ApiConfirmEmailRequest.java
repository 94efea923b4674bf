/*
 * The Gson request body for confirming an email. It holds a code, an email and an app key under
 * the JSON names code, email and app_key. Only the code and the email are marked nullable.
 */
package com.DradeNor.activity.login.confirm;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ApiConfirmEmailRequest {

    @SerializedName("code")
    public final String mCode;
    @SerializedName("app_key")
    public final String mAppKey;
    @SerializedName("email")
    public final String mEmail;

    public ApiConfirmEmailRequest(@Nullable final String code, @Nullable final String email, final String appKey) {
        mCode = code;
        mAppKey = appKey;
        mEmail = email;
    }
}
