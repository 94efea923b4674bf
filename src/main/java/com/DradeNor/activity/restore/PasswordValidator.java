/*
 * A password is valid when it is non-null and has at least MIN_LENGTH characters, and two entries
 * match when they are equal or both null.
 */
package com.DradeNor.activity.restore;

import android.text.TextUtils;

/**
 * Password rules of the registration and new-password forms.
 */
public class PasswordValidator {

    public static final int MIN_LENGTH = 6;

    public static boolean isValid(String password) {
        return password != null && password.length() >= MIN_LENGTH;
    }

    public static boolean isEqual(String password1, String password2) {
        return TextUtils.equals(password1, password2);
    }
}
