/*
 * Finds which of a set of runtime permissions are still missing, so that a caller can request only
 * those, and opens GrandAccessActivity. The list overload converts to an array and delegates to
 * the array version, which asks ContextCompat about each permission in turn. It returns null
 * rather than an empty array when nothing is missing.
 */
package com.DradeNor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.DradeNor.activity.permissions.GrandAccessActivity;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class PermissionUtils {
    public static final String TAG = PermissionUtils.class.getSimpleName();

    public static String[] checkForRequestedPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // Before API 23, permissions are granted at install time, so null is returned and nothing
        // is requested.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        if(permissions.length == 0) {
            LogUtils.LOGD(TAG, "no permissions");
            return null;
        }

        final List<String> permissionsToRequest = new ArrayList<>();
        // Input order is kept, and duplicates are kept too when ungranted. Example: {CAMERA,
        // LOCATION} with only CAMERA granted yields {LOCATION}.
        for (int i = 0; i < permissions.length; i++) {
            if(!isPermissionGranted(context, permissions[i])) {
                permissionsToRequest.add(permissions[i]);
            }
        }

        if(permissionsToRequest.size() > 0) {
            return permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
        }
        return null;
    }

    public static String[] checkForRequestedPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        return checkForRequestedPermissions(context, permissions.toArray(new String[permissions.size()]));
    }

    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        // Any result other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startGrandAccessActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, GrandAccessActivity.class));
    }
}
