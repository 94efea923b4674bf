package com.DradeNor.activity.login.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * E-mail checks for the login, registration and restore forms.
 */
public class EmailUtils {

    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A login may carry a prefix before a pipe ("prefix|e-mail"); the e-mail after the first pipe
     * is checked.
     */
    public static boolean isValidWithPipe(String login) {
        if (login == null) {
            return false;
        }
        int pipe = login.indexOf('|');
        return isValid(pipe < 0 ? login : login.substring(pipe + 1));
    }
}
