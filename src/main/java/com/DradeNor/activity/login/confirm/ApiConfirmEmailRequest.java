package com.DradeNor.activity.login.confirm;

import androidx.annotation.Nullable;

import unnamed.jo;

public class ApiConfirmEmailRequest {

    @jo("code")
    public final String mCode;
    @jo("app_key")
    public final String mAppKey;
    @jo("email")
    public final String mEmail;

    /**
     * Code and email may be null. The app key is expected.
     */
    public ApiConfirmEmailRequest(@Nullable final String code, @Nullable final String email, final String appKey) {
        mCode = code;
        mAppKey = appKey;
        mEmail = email;
    }
}
