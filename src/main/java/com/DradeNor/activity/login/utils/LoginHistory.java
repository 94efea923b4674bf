/*
 * Keeps a set of email addresses used to log in, stored as a string set under one key of the
 * login-history preference. Only addresses that pass EmailUtils.isValid are added, and reads fall
 * back to an empty set.
 */
package com.DradeNor.activity.login.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.library.preferences.SharedPreferenceConstants;

import java.util.HashSet;
import java.util.Set;

import utils.LogUtils;

public class LoginHistory {

  public static void addLoginToHistory(@NonNull Context context, String email) {
    // An invalid address is only logged and nothing is stored.
    if (!EmailUtils.isValid(email)) {
      LogUtils.LOGD(LoginHistory.class.getSimpleName(), "addLoginToHistory: is not valid: " + email);
      return;
    }

    Set<String> loginHistory = getLoginHistory(context);
    // Because the history is a set, adding an address that is already stored leaves it unchanged,
    // so repeated logins create no duplicates.
    loginHistory.add(email);

    SharedPreferencesManager.getInstance(context)
        .getPreference(SharedPreferenceConstants.LOGIN_HISTORY_PREFERENCE_ID)
        .putStringSet("keyStringLoginHistory", loginHistory);
  }

  /**
   * When nothing is stored under the key yet, the fresh empty HashSet default is returned rather
   * than null.
   */
  @NonNull public static Set<String> getLoginHistory(@NonNull Context context) {
    return SharedPreferencesManager.getInstance(context)
        .getPreference(SharedPreferenceConstants.LOGIN_HISTORY_PREFERENCE_ID)
        .getStringSet("keyStringLoginHistory", new HashSet<>());
  }
}
